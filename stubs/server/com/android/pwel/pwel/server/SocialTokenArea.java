// Part of the stand-in server for the app's own backend (the *.example hosts) and the
// community REST API (rest.wsq.umeng.com/0/...): the backend's community tokens.
package com.android.pwel.pwel.server;

import static com.android.pwel.pwel.server.StubServer.fail;
import static com.android.pwel.pwel.server.StubServer.ok;

/** POST /social_yunshi: the community API's access tokens, handed out by the app's backend. */
final class SocialTokenArea implements Area {
    static final String PATH = "/social_yunshi";

    @Override
    public void register(StubServer s) {
        // An app token: lets a signed-out app read the community.
        s.action(PATH, "get_umeng_app_access_token", r -> ok("access_token", r.store().newAppToken()));
        // The signed-in user's own community token and uid.
        s.action(PATH, "get_umeng_user_access_token", r -> {
            Store.User u = r.user();
            if (u == null) return fail(1, "not signed in");
            return ok("access_token", u.communityToken, "id", u.communityUid);
        });
    }
}
