/*
 * Feeds hand-written XML replies to the static parsers in SDKFunctions: login parsing that
 * decrypts a token, the bind key, MQTT settings, result codes and device replies. It also checks
 * what each parser gives on cut-off or error input.
 */
package com.ixralin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixralin.BasicSDK.DataConstant;
import com.ixralin.Encrypt.MD5;
import com.ixralin.bean.MQTTBean;
import com.ixralin.bean.SmartDevice;
import com.ixralin.bean.UserBean;
import com.ixralin.xml.parser.SDKFunctions;

import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SDKFunctionsTest {

    private static byte[] xml(String body) {
        // The declaration is prepended and the text encoded with the platform default charset.
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body).getBytes();
    }

    @Test
    public void parsersNothingCallsYet() throws Exception {
        // The token is encrypted with AES/CBC and PKCS5 padding, using the first 16 hex characters
        // of MD5(name + app key + MD5(password)) as both key and IV, then hex-encoded.
        // parseLoginInfo must derive the same bytes from kim, pw and app-key to recover the
        // session key.
        byte[] key = MD5.getMD5String("kim" + "app-key" + MD5.getMD5String("pw")).substring(0, 16).getBytes();
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
        String token = HexFormat.of().formatHex(aes.doFinal("S1e2s3s4K".getBytes()));
        UserBean user = new UserBean();
        assertEquals(0, SDKFunctions.parseLoginInfo(xml("<response><result sessionId=\"s-9\" accessToken=\"" + token
                + "\"><userInfo id=\"5\" name=\"kim\" mobile=\"139\"/></result></response>"), "kim", "pw", "app-key", user));
        assertEquals("S1e2s3s4K", user.getSessionKey());
        assertEquals("SessK", user.getDataKey());
        assertEquals("s-9", user.getSessionId());
        assertEquals("kim", user.getName());
        // An errCode attribute on the response is returned as the result, here -8.
        assertEquals(-8, SDKFunctions.parseLoginInfo(xml("<response errCode=\"-8\"/>"), "kim", "pw", "app-key", new UserBean()));

        assertEquals("482913", SDKFunctions.parseBindDeviceKey(xml("<response><result randomKey=\"482913\"/></response>")));

        MQTTBean mqtt = new MQTTBean();
        SDKFunctions.parseMQTT(xml("<response><result><item token=\"t1\" serverAddr=\"tcp://127.0.0.1:1883\" user=\"u\""
                + " pass=\"p\" keepAlive=\"60\" statusTopic=\"dev/status\"/></result></response>"), mqtt);
        assertEquals("tcp://127.0.0.1:1883", mqtt.getServerAddr());
        assertEquals("p", mqtt.getPwd());
        // The pass attribute lands in getPwd, and keepAlive stays a string.
        assertEquals("60", mqtt.getKeepAlive());
        assertEquals("dev/status", mqtt.getStatusTopic());
    }

    @Test
    public void truncatedRepliesAndMissingElements() {
        byte[] cut = xml("<response><result randomKey=\"48");
        // A reply cut off mid-attribute gives the return-data error code, an empty bind key and an
        // MQTT bean whose token stays null.
        assertEquals(DataConstant.BSDK_ERROR_RETDATA_EXCEPTION, SDKFunctions.parseResultCode(cut));
        assertEquals("", SDKFunctions.parseBindDeviceKey(cut));
        MQTTBean mqtt = new MQTTBean();
        SDKFunctions.parseMQTT(cut, mqtt);
        assertNull(mqtt.getToken());
        // A reply with only an errCode also gives an empty key.
        assertEquals("", SDKFunctions.parseBindDeviceKey(xml("<response errCode=\"-3\"/>")));

        // a device's reply with a message in place of a body, and a body without a device
        SmartDevice device = new SmartDevice();
        SDKFunctions.parseDevice(xml("<reply><message sn=\"SN-7\" random=\"r42\"/></reply>"), device, "127.0.0.1");
        assertEquals("SN-7", device.devSerial);
        assertEquals("r42", device.devRandom);
        device = new SmartDevice();
        // With an empty body, the serial comes from the message's sn attribute and the address
        // from the argument.
        SDKFunctions.parseDevice(xml("<message sn=\"SN-8\"><body/></message>"), device, "127.0.0.1");
        assertEquals("SN-8", device.devSerial);
        assertEquals("127.0.0.1", device.devIPAddress);
    }
}
