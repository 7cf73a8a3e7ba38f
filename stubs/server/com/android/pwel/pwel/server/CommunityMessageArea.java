// Part of the stand-in server for the app's own backend (the *.example hosts) and the
// community REST API (rest.wsq.umeng.com/0/...): the community message box.
package com.android.pwel.pwel.server;

import static com.android.pwel.pwel.server.StubServer.obj;

/** GET /0/user/message_box: unread likes, comments and notices of the token's user. */
final class CommunityMessageArea implements Area {
    @Override
    public void register(StubServer s) {
        s.route("GET", "/0/user/message_box", r -> {
            Store.User u = r.communityUser();
            if (u == null) {
                return r.store().isAppToken(r.param("access_token"))
                        ? r.communityError(401, 20002, "this call needs a user's access_token")
                        : r.communityError(401, 20001, "invalid access_token");
            }
            Store st = r.store();
            return obj(
                    "like", st.unread(u.communityUid, Store.Message.LIKE),
                    "comment", st.unread(u.communityUid, Store.Message.COMMENT),
                    "notice", st.unread(u.communityUid, Store.Message.NOTICE));
        });
    }
}
