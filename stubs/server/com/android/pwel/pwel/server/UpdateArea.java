// Part of the stand-in server for the app's own backend (the *.example hosts) and the
// community REST API (rest.wsq.umeng.com/0/...): the app's update check.
package com.android.pwel.pwel.server;

import static com.android.pwel.pwel.server.StubServer.ok;

/** GET /update/ (no action): the newest release the store knows. Actions on /update/ are other areas'. */
final class UpdateArea implements Area {
    @Override
    public void register(StubServer s) {
        s.route("/update/", r -> ok(
                "version", r.store().releaseVersion,
                "url", r.server().url() + r.store().releasePath,
                "content", r.store().releaseNotes));
    }
}
