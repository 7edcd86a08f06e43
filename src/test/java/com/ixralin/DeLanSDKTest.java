/*
 * Runs DeLanSDK's account, device, sharing and generic calls against Cloud and Lan, both emptied
 * before every test. Res.ok and Res.fails turn each callback call into a blocking assertion that
 * returns the success object or checks the failure code. The helpers user, login and info give a
 * test a registered, logged-in account and read its profile back. Passwords are always passed as
 * MD5 hex, including a plain one mailed by the cloud.
 */
package com.ixralin;

import static com.ixralin.Res.fails;
import static com.ixralin.Res.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ixralin.BasicSDK.ResponseObject;
import com.ixralin.ConfigSDK.DeviceConfigSDK;
import com.ixralin.DeLanSDK.DeLanSDK;
import com.ixralin.Encrypt.MD5;
import com.ixralin.bean.AppVersionBean;
import com.ixralin.bean.ShareDeviceBean;
import com.ixralin.bean.ShareUserBean;
import com.ixralin.bean.SmartDevice;
import com.ixralin.bean.UserBean;
import com.ixralin.bean.WeatherBean;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdkstub.Cloud;
import sdkstub.Lan;

@RunWith(RobolectricTestRunner.class)
public class DeLanSDKTest {
    private static final String PW = MD5.getMD5String("secret");
    private DeLanSDK sdk;

    @Before
    public void connect() throws Exception {
        Cloud.reset();
        Lan.reset();
        sdk = DeLanSDK.getInstance(RuntimeEnvironment.getApplication());
        // connect runs after the resets, so every test starts with no users, devices or messages
        // left over from another.
        ok(r -> sdk.connect("http://127.0.0.1/cloud", "app-1", "key-1", r));
    }

    private void user(String name) throws Exception {
        // No phone, SMS code or other extras are given, only a mail address made from the name,
        // and the new user is then logged in.
        ok(r -> sdk.registerUser(name, PW, "", "", name + "@mail.test", "", r));
        login(name, PW);
    }

    private void login(String name, String pw) throws Exception {
        ok(r -> sdk.login(name, pw, "", r));
    }

    private UserBean info() throws Exception {
        return ok(sdk::obtainUserInfo);
    }

    /**
     * Takes alternating keys and values: map("room", "hall", "t", "19") gives {room=hall, t=19}.
     */
    private static HashMap<String, Object> map(String... kv) {
        HashMap<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2)
            m.put(kv[i], kv[i + 1]);
        return m;
    }

    /** The SMS code the cloud sends to phone once the image code it showed is given back. */
    private String smsCode(String phone) throws Exception {
        ok(r -> sdk.obtainImageAuthCode(phone, "1", r));
        // The image code is read from the SDK's last response, which holds it right after
        // obtainImageAuthCode's callback, and is echoed back to request the SMS.
        String image = new String(sdk.objResponse.retData);
        ok(r -> sdk.obtainSMSAuthCode(1, phone, image, r));
        List<String> sms = Cloud.sms(phone);
        // The newest message is taken, so two calls for one phone return the second code.
        return sms.get(sms.size() - 1);
    }

    @Test
    public void account() throws Exception {
        ok(sdk::networkTest);
        ok(r -> sdk.registerUser("alice", PW, "", "", "alice@mail.test", "", r));
        // A wrong password fails with -7 and an unknown user with -6.
        fails(-7, r -> sdk.login("alice", MD5.getMD5String("wrong"), "", r));
        fails(-6, r -> sdk.login("nobody", PW, "", r));
        login("alice", PW);
        assertEquals("alice", info().getName());
        // A third-party login switches the session to an account the cloud names third1_ followed
        // by the open id.
        ok(r -> sdk.loginWithThird("wx", "openid-7", "token-1", r));
        assertEquals("third1_openid-7", info().getName());
        ok(sdk::logout);
        // With no one logged in, a second logout fails with -5, and after diconnect even
        // networkTest fails with -9.
        fails(-5, sdk::logout);
        ok(sdk::diconnect);
        fails(-9, sdk::networkTest);
    }

    @Test
    public void recoveryAndCodes() throws Exception {
        String phone = "13800000001", mail = "carol@mail.test";
        // The same SMS code is first verified on its own and is then still accepted by
        // registerUser.
        String code = smsCode(phone);
        ok(r -> sdk.bsdkVerifySmsCode(phone, code, r));
        ok(r -> sdk.registerUser("carol", PW, phone, code, mail, "", r));
        ok(r -> sdk.resetPasswordByEmail("carol", mail, r));
        // Resetting by mail invalidates the old password and mails a new plain one, which login
        // accepts only as its MD5.
        fails(-7, r -> sdk.login("carol", PW, "", r));
        List<String> mails = Cloud.mail(mail);
        login("carol", MD5.getMD5String(mails.get(mails.size() - 1)));
        String pw2 = MD5.getMD5String("by-phone"), code2 = smsCode(phone);
        ok(r -> sdk.resetPasswordByPhone("carol", pw2, phone, code2, r));
        login("carol", pw2);
        ok(r -> sdk.reActiveByEmail("carol", mail, r));
        assertEquals("activate carol", Cloud.mail(mail).get(Cloud.mail(mail).size() - 1));
        ok(r -> sdk.modifyUserPwd("carol", pw2, PW, r));
        login("carol", PW);
        String phone2 = "13900000002", code3 = smsCode(phone2);
        // Changing the phone needs the current password and a fresh code sent to the new number.
        ok(r -> sdk.modiPhoneNumber("carol", PW, phone2, code3, r));
        assertEquals(phone2, info().getMobile());
    }

    @Test
    public void profile() throws Exception {
        user("dave");
        // The profile counts as incomplete (-3) right after registering, and as complete (0) once
        // nick name, real name and sex are set.
        assertEquals(-3, sdk.checkUserInfoIntact());
        // The nick name mixes a non-ASCII letter and an ampersand to show it survives the round
        // trip unchanged; sex goes in as the text "1" and comes back as the int 1.
        ok(r -> sdk.modiUserInfo(PW, map("nickName", "Dä & co", "real_name", "Dave D", "sex", "1"), r));
        UserBean u = info();
        assertEquals("Dä & co", u.getNickName());
        assertEquals("Dave D", u.getRealName());
        assertEquals(1, u.getSex());
        assertEquals(0, sdk.checkUserInfoIntact());
        ok(r -> sdk.updateUserAvatar("png", new byte[] { 1, 2, 3 }, r));
        // The stored path is avatar/, the user name, an underscore, eight hex digits and the given
        // extension; the assert message prints the actual path on a mismatch.
        assertTrue(info().getImageIcon(), info().getImageIcon().matches("avatar/dave_[0-9a-f]{8}\\.png"));
        ok(r -> sdk.updateMemberAvatar(7, "dave", "lamp", "m.png", new byte[] { 4 }, r));
    }

    @Test
    public void devices() throws Exception {
        Lan.placeDevice("SN-D1", "Plug", "Net", "pw");
        Lan.placeDevice("SN-D2", "Fan", "Net", "pw");
        user("erin");
        ok(r -> sdk.bindDevice("Desk plug", "SN-D1", "0000", r));
        // A name in German and Chinese letters must come back unchanged in the device list.
        ok(r -> sdk.modifyDeviceName("Küche 台灯", "SN-D1", r));
        List<SmartDevice> list = ok(sdk::obtainDeviceList);
        assertEquals(1, list.size());
        assertEquals("SN-D1", list.get(0).devSerial);
        assertEquals("Küche 台灯", list.get(0).devName);
        int key = Lan.bindKey("SN-D2");
        // Lan.bindKey yields the key for SN-D2, and success hands back the raw reply bytes, which
        // carry the serial.
        Object bound = ok(r -> sdk.asyncBindDeviceByKey(key, r));
        assertTrue(new String((byte[]) bound).contains("sn=\"SN-D2\""));
        ok(r -> sdk.unbindDevice("SN-D1", r));
        list = ok(sdk::obtainDeviceList);
        assertEquals(1, list.size());
        // After SN-D1 is unbound only SN-D2 is left, listed under the name Lan gave it, since
        // binding by key passes no name.
        assertEquals("Fan", list.get(0).devName);
    }

    @Test
    public void commandAndFirmware() throws Exception {
        Lan.placeDevice("SN-F1", "Heater", "Net", "pw", "HX-2", "1.0");
        user("frank");
        ok(r -> sdk.bindDevice("", "SN-F1", "", r));
        // Sending fails with -9 before link_start has configured the device on the LAN.
        fails(-9, r -> sdk.send(0, new byte[] { 1 }, "SN-F1", r));
        BlockingQueue<SmartDevice> joined = new ArrayBlockingQueue<>(1);
        // link_start reports to a Res nobody waits on; the test waits up to 10 s on the queue
        // instead.
        DeviceConfigSDK.getInstance(RuntimeEnvironment.getApplication()).link_start("Net", "pw", "", 10, new Res<>(), joined::add);
        assertNotNull(joined.poll(10, TimeUnit.SECONDS));
        ResponseObject reply = ok(r -> sdk.send(5, "on".getBytes(), "SN-F1", r));
        assertEquals(5, reply.retCmd);
        assertEquals("on", new String(reply.retData));
        Cloud.publishFirmware("HX-2", "1.10");
        // For a device reporting 1.9, the check returns 1.10, the version published for model
        // HX-2.
        String newest = ok(r -> sdk.bsdkCheckDeviceNewVersion("SN-F1", "HX-2", "1.9", r));
        assertEquals("1.10", newest);
        ok(r -> sdk.bsdkTriggerDeviceUpgrade("SN-F1", r));
        List<SmartDevice> list = ok(sdk::obtainDeviceList);
        assertEquals("1.10", list.get(0).sftVersion);
    }

    @Test
    public void sharing() throws Exception {
        Lan.placeDevice("SN-S1", "Camera", "Net", "pw", "CAM", "2.0");
        user("hank");
        // The account registered last stays logged in, so it binds the camera and shares it with
        // the first.
        user("gina");
        ok(r -> sdk.bindDevice("Door cam", "SN-S1", "", r));
        ok(r -> sdk.addShare("hank", "SN-S1", "", 1, "2025-01-01", "2025-12-31", r));
        // The extended share adds the sub-serial ch2, share type 2 and function 3, and the
        // function comes back as text.
        ok(r -> sdk.addShareEx("hank", "SN-S1", "ch2", 2, "", "", 3, r));
        List<ShareUserBean> mine = ok(r -> sdk.obtainMineShare("SN-S1", "", r));
        assertEquals(2, mine.size());
        assertEquals("hank", mine.get(0).getDestUser());
        assertEquals("2025-12-31", mine.get(0).getEndDate());
        login("hank", PW);
        // The receiving account sees both shares, each naming the owner and the device name given
        // at binding.
        List<ShareDeviceBean> others = ok(sdk::obtainOthersShare);
        assertEquals(2, others.size());
        assertEquals("gina", others.get(0).getAdminUser());
        assertEquals("Door cam", others.get(0).getDevName());
        assertEquals("ch2", others.get(1).getSubSN());
        assertEquals("3", others.get(1).getFunction());
        // Deleting a share by its id as the receiver leaves the owner with only the type-2 share.
        ok(r -> sdk.delShare(others.get(0).getsId(), r));
        login("gina", PW);
        mine = ok(r -> sdk.obtainMineShare("SN-S1", "", r));
        assertEquals(1, mine.size());
        assertEquals(2, mine.get(0).getShareType());
    }

    @Test
    public void weatherAndAppVersion() throws Exception {
        Cloud.setWeather("Shenzhen", "Sunny", 28, 70);
        // The weather set for a city comes back through a query by province, city and district,
        // with its two numbers as given.
        WeatherBean w = ok(r -> sdk.queryWeather("Guangdong", "Shenzhen", "Nanshan", r));
        assertEquals("Sunny", w.getWeather());
        assertEquals(28, w.getT());
        assertEquals(70, w.getH());
        assertEquals("Shenzhen", w.getCity());
        Cloud.publishApp("com.lanvaria.app", 12, "1.2.0", "Fixes", "http://127.0.0.1/app.apk");
        AppVersionBean v = ok(r -> sdk.checkAppVersion("com.lanvaria.app", r));
        assertEquals(12, v.getVerCode());
        assertEquals("1.2.0", v.getVerName());
        assertEquals("http://127.0.0.1/app.apk", v.getDownUrl());
    }

    @Test
    public void genericCalls() throws Exception {
        user("ivy");
        ok(r -> sdk.commonSend("/service/data", "put", "", map("room", "kitchen", "t", "21"), null, r));
        ok(r -> sdk.commonSend("/service/data", "put", "", map("room", "hall", "t", "19"), null, r));
        // The third put carries the condition room=kitchen and updates that row instead of adding
        // one: parseCommonResult returns 0 and fills two items, the second holding t=22.
        ResponseObject reply = ok(r -> sdk.commonSend("/service/data", "put", "room=kitchen", map("room", "kitchen", "t", "22"), null, r));
        List<HashMap<String, Object>> items = new ArrayList<>();
        assertEquals(0, sdk.parseCommonResult(reply.retData, items));
        assertEquals(2, items.size());
        assertEquals("22", items.get(1).get("t"));
        reply = ok(r -> sdk.commonSend("/service/blob", "upload", "", null, "hello".getBytes(), r));
        assertEquals(MD5.getMD5String("hello"), new String(reply.retData));
        reply = ok(r -> sdk.commonSendUnLogin("/service/public", "feedback", "", map("text", "hi"), r));
        items.clear();
        sdk.parseCommonResult(reply.retData, items);
        assertEquals("hi", items.get(0).get("text"));
        reply = ok(r -> sdk.submitAdvise(map("content", "more colours"), r));
        items.clear();
        sdk.parseCommonResult(reply.retData, items);
        assertEquals("more colours", items.get(0).get("content"));
    }

    @Test
    public void errorPaths() throws Exception {
        user("jack");
        // as after a process restart, the id is known only from what login saved
        Field id = DeLanSDK.class.getDeclaredField("userId");
        id.setAccessible(true);
        id.setInt(sdk, -1);
        ok(sdk::logout);
        // After logout, both the device list and a generic call fail with -5.
        fails(-5, sdk::obtainDeviceList);
        fails(-5, r -> sdk.commonSend("/service/data", "put", "", map("room", "cellar"), null, r));
        login("jack", PW);
        // An unknown city, an empty or null parameter map, an unpublished package, an empty device
        // name and an unused bind key all fail with -3; only the wrong old password gives -7.
        fails(-3, r -> sdk.queryWeather("", "Atlantis", "", r));
        fails(-3, r -> sdk.commonSend("/service/data", "put", "", new HashMap<>(), null, r));
        fails(-3, r -> sdk.commonSendUnLogin("/service/public", "feedback", "", null, r));
        fails(-3, r -> sdk.checkAppVersion("com.unpublished", r));
        fails(-3, r -> sdk.modifyDeviceName("", "SN-X", r));
        fails(-7, r -> sdk.modifyUserPwd("jack", MD5.getMD5String("wrong"), PW, r));
        fails(-3, r -> sdk.asyncBindDeviceByKey(1, r));
    }
}
