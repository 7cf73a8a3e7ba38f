// Part of the stand-in server for the app's own backend (the *.example hosts) and the
// community REST API (rest.wsq.umeng.com/0/...): accounts (sign in, register, codes, sign out).
package com.android.pwel.pwel.server;

import static com.android.pwel.pwel.server.StubServer.fail;
import static com.android.pwel.pwel.server.StubServer.ok;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * /account/signin/ (phone, password), /account/regist/ (register; actions reset_phone and
 * reset_password), /account/signout/, and on /account/modify/ the captcha image
 * (get_security_code, a GET) and get_sms. No SMS can be sent here: the code is logged to
 * stderr and kept, and regist / reset_* check it.
 */
final class AccountArea implements Area {
    static final String MODIFY = "/account/modify/";
    private static final SecureRandom RANDOM = new SecureRandom();
    /** phone -> {rand, code} of the last captcha image drawn */
    private final Map<String, String[]> shown = new HashMap<>();

    @Override
    public void register(StubServer s) {
        s.route("POST", "/account/signin/", r -> {
            Store.User u = r.store().userByPhone(r.param("phone"));
            if (u == null) return fail(1, "该手机号还没有注册");
            if (!u.password.equals(r.param("password"))) return fail(2, "密码错误");
            r.signIn(u);
            return ok("message", "登录成功");
        });
        s.route("/account/signout/", r -> {
            r.signOut();
            return ok("message", "已退出");
        });
        s.route("POST", "/account/regist/", r -> {
            String phone = r.param("phone", "");
            if (!phone.matches("1\\d{10}")) return fail(1, "手机号格式不对");
            if (r.store().userByPhone(phone) != null) return fail(2, "该手机号已注册");
            if (r.param("password", "").isEmpty()) return fail(3, "请输入密码");
            if (!takeSmsCode(r, phone, r.param("code"))) return fail(4, "短信验证码错误");
            r.signIn(r.store().addUser(phone, r.param("password")));
            return ok("message", "注册成功");
        });
        s.action("/account/regist/", "reset_phone", r -> {
            Store.User u = r.user();
            if (u == null) return fail(-1, "请先登录");
            String phone = r.param("phone", "");
            if (!u.password.equals(r.param("password"))) return fail(2, "密码错误");
            if (r.store().userByPhone(phone) != null) return fail(3, "该手机号已注册");
            if (!takeSmsCode(r, phone, r.param("code"))) return fail(4, "短信验证码错误");
            u.phone = phone;
            return ok("message", "手机号已更换");
        });
        s.action("/account/regist/", "reset_password", r -> {
            Store.User u = r.store().userByPhone(r.param("phone"));
            if (u == null) return fail(1, "该手机号还没有注册");
            if (r.param("password", "").isEmpty()) return fail(3, "请输入密码");
            if (!takeSmsCode(r, u.phone, r.param("code"))) return fail(4, "短信验证码错误");
            u.password = r.param("password");
            return ok("message", "密码已重置");
        });
        s.action(MODIFY, "get_security_code", r -> {
            // An image loader may fetch one URL twice (bounds, then pixels): the same rand, the same code.
            String phone = r.param("phone", ""), rand = r.param("rand", "");
            String[] last = shown.get(phone);
            if (last == null || !last[0].equals(rand)) {
                last = new String[] {rand, String.valueOf(1000 + RANDOM.nextInt(9000))};
                shown.put(phone, last);
                r.store().captchas.put(phone, last[1]);
            }
            return captchaImage(last[1]);
        });
        s.action(MODIFY, "get_sms", r -> {
            String phone = r.param("phone", "");
            String code = r.store().captchas.remove(phone);
            if (code == null || !code.equals(r.param("security_code", "").trim())) {
                return fail(1, "图形验证码错误");
            }
            code = String.valueOf(100000 + RANDOM.nextInt(900000));
            r.store().smsCodes.put(phone, code);
            System.err.println("[stub-server] SMS to " + phone + ": code " + code);
            return ok("message", "验证码已发送");
        });
    }

    private static boolean takeSmsCode(Req r, String phone, String code) {
        Map<String, String> smsCodes = r.store().smsCodes;
        String sent = smsCodes.get(phone);
        if (sent == null || !sent.equals(code == null ? null : code.trim())) return false;
        smsCodes.remove(phone);
        return true;
    }

    /** The code drawn as seven-segment digits on a PNG (no fonts needed). */
    static byte[] captchaImage(String code) throws IOException {
        // segments a..g of each digit as bits 0..6
        int[] digits = {0x3f, 0x06, 0x5b, 0x4f, 0x66, 0x6d, 0x7d, 0x07, 0x7f, 0x6f};
        int[][] seg = {{2, 0, 12, 2}, {14, 2, 2, 12}, {14, 16, 2, 12}, {2, 28, 12, 2},
                {0, 16, 2, 12}, {0, 2, 2, 12}, {2, 14, 12, 2}};
        BufferedImage img = new BufferedImage(24 * code.length() + 8, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setColor(new Color(0x33, 0x33, 0x99));
        for (int i = 0; i < code.length(); i++) {
            int bits = digits[code.charAt(i) - '0'];
            for (int k = 0; k < 7; k++) {
                if ((bits >> k & 1) != 0) g.fillRect(6 + 24 * i + seg[k][0], 5 + seg[k][1], seg[k][2], seg[k][3]);
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
