// Part of the stand-in server for the app's own backend (the *.example hosts) and the
// community REST API (rest.wsq.umeng.com/0/...): one area of calls.
package com.android.pwel.pwel.server;

/**
 * One area of calls (tokens, accounts, diet records, feeds...). It registers its routes with
 * {@link StubServer#route} / {@link StubServer#action} and keeps its state in {@link Store}.
 * List it in {@link StubServer#defaultAreas()}.
 */
public interface Area {
    void register(StubServer s);
}
