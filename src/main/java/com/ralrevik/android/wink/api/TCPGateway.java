/*
 * Talks to a local gateway over HTTP, sending small XML documents as form posts to one fixed
 * endpoint. login builds a password from the udid alone, stores the returned token under a
 * udid-specific setting and then calls subscribe. subscribe marks the gateway connected and starts
 * a 10-second loop of poll and getDevices. getDevices merges each reported device's power, level
 * and offline readings into the matching device attached to the "tcp" hub with this udid.
 * updateState and activateGroup turn a desired state into device commands, and disconnect ends the
 * loop at its next tick.
 */
package com.ralrevik.android.wink.api;

import android.content.Context;
import android.os.Handler;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralrevik.android.wink.api.local.LocalHub;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class TCPGateway extends CacheableApiElement implements LocalHub {
    public static final Logger log = LoggerFactory.getLogger(TCPGateway.class);
    /**
     * Static, so every gateway shares this client, and a proxy set by sendCommand stays in effect
     * for all later requests.
     */
    public static transient AsyncHttpClient aClient = new AsyncHttpClient(true, 80, 443);
    /**
     * Volatile because it is written by login, disconnect and the device-list failure callback,
     * and read by the polling runnable; poll reschedules itself only while it is true.
     */
    public transient volatile boolean mConnection = false;
    /**
     * Built once in the no-arg constructor and reused to parse every gateway response.
     */
    public transient DocumentBuilder mDocumentBuilder = null;

    private String mSN;
    private String mMac;
    private String mUdid;

    public String mServerUrl;
    /**
     * Set by a successful login or restored from local settings, and embedded in every later
     * request; hasToken and hasLocalControl depend only on it being non-null.
     */
    private String mToken;

    /**
     * login calls success only after a token has been parsed and stored, and calls failure on an
     * HTTP error, an unparsable body, a missing token element or a missing digest algorithm.
     */
    public interface LoginSuccess {
        void success();

        void failure();
    }

    /**
     * Delegates to the no-arg constructor for the parser, then restores a token saved by an
     * earlier login, so hasToken can be true before any login; only the first stored value is
     * used.
     */
    public TCPGateway(Context context, String url, String udid) {
        this();
        mServerUrl = url;
        mUdid = udid;

        // The key is the prefix plus the udid, so udid "abc" reads "tcp_token_preference_abc".
        if (CacheableApiElement.hasLocalSetting(LOCAL_TOKEN_PREF + mUdid)) {
            List<String> currentValues = retrieveLocalSetting(context, LOCAL_TOKEN_PREF + mUdid);
            mToken = currentValues.get(0);
        }
    }

    /**
     * On ParserConfigurationException this only logs, so mDocumentBuilder stays null.
     */
    public TCPGateway() {
        try {
            mDocumentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // never resolve external entities found in gateway responses
            mDocumentBuilder.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
        } catch (ParserConfigurationException e) {
            log.error("No xml?  That's crazy talk");
        }
    }

    @Override
    public void disconnect() {
        // Only clears the flag; a poll that is already scheduled still runs once, sees false and
        // does not reschedule.
        mConnection = false;
    }

    public boolean hasToken() {
        return mToken != null;
    }

    @Override
    public boolean isConnected() {
        return mConnection;
    }

    /**
     * Prefix for the per-gateway token setting; the udid is appended to it.
     */
    private static final String LOCAL_TOKEN_PREF = "tcp_token_preference_";

    public void login(final Context context, final LoginSuccess callback) {
        try {
            // The password comes from the udid alone through DigestUtils.md5 and then
            // DigestUtils.sha256, and the udid is also sent as the email, so login needs no user
            // input.
            String password = DigestUtils.sha256(DigestUtils.md5(mUdid));
            String formatString = "<gip><version>1</version><email>%s</email><password>%s</password></gip>";
            sendCommand(context, "GWRLogin",
                    String.format(formatString, mUdid, password),
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            //parse it
                            try {
                                InputStream is = new ByteArrayInputStream(responseBody);
                                Document localHubXml = mDocumentBuilder.parse(is);
                                NodeList tokens = localHubXml.getElementsByTagName("token");
                                // Only the first token element is used; a body without one falls
                                // through to failure.
                                if (tokens.getLength() > 0) {
                                    String newToken = tokens.item(0).getTextContent();
                                    mToken = newToken;
                                    List<String> newTokens = Arrays.asList(mToken);
                                    // Stored before subscribing, so a later constructor call for
                                    // the same udid restores this token.
                                    persistLocalSetting(context, LOCAL_TOKEN_PREF + mUdid, newTokens, null);
                                    // subscribe creates an android Handler, so this callback must
                                    // run on a thread that has a Looper.
                                    subscribe();
                                    if (callback != null) {
                                        callback.success();
                                    }
                                    return;
                                }
                            } catch (SAXException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            // Reached on a SAX or IO error, or when no token element was found.
                            if (callback != null) {
                                callback.failure();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            if (callback != null) {
                                callback.failure();
                            }
                        }
                    });
        } catch (NoSuchAlgorithmException e) {
            if (callback != null) {
                callback.failure();
            }
        }
    }

    /**
     * Every command is posted to mServerUrl plus "/gwr/gop.php", with form fields cmd (the
     * operation name) and data (the XML payload); a url "U" gives "U/gwr/gop.php".
     */
    public void sendCommand(Context context, String cmd, String command, AsyncHttpResponseHandler handler) {
        String urlString = mServerUrl + "/gwr/gop.php";
        String httpProxyHost = System.getProperty("http.proxyHost");
        String httpProxyPort = System.getProperty("http.proxyPort");
        // The JVM proxy properties are applied to the shared client only when both are set; a
        // non-numeric port makes parseInt throw NumberFormatException.
        if (httpProxyHost != null && httpProxyPort != null) {
            aClient.setProxy(httpProxyHost, Integer.parseInt(httpProxyPort));
        }

        RequestParams requestParams = new RequestParams();
        requestParams.add("cmd", cmd);
        requestParams.add("data", command);

        // The post is asynchronous, and its result reaches the caller only through the handler.
        aClient.post(context, urlString, requestParams, handler);
    }

    public void getDevices(Context context) {
        String formatString = "<gip><version>1</version><token>%s</token></gip>";
        sendCommand(context, "RoomGetCarousel", String.format(formatString, mToken), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                //parse it
                try {
                    InputStream is = new ByteArrayInputStream(responseBody);
                    Document localHubXml = mDocumentBuilder.parse(is);
                    NodeList devices = localHubXml.getElementsByTagName("device");
                    int length = devices.getLength();

                    // If no hub with manufacturer "tcp" and this udid exists, the parsed devices
                    // are discarded.
                    Hub hub = Hub.retrieveByManufacturerId("tcp", mUdid);
                    if (hub != null) {
                        Map<String, WinkObjectReference> devicesToGrab = hub.retrieveAttachedDevices();
                        for (int i = 0; i < length; i++) {
                            Node itemNode = devices.item(i);
                            mergeDevice(itemNode, devicesToGrab);
                        }
                    }

                } catch (SAXException e) {
                    // unparsable response: ignore it
                } catch (IOException e) {
                    // unreadable response: ignore it
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Clearing the flag makes the next poll stop rescheduling, so polling stays off
                // until subscribe is called again.
                mConnection = false;
            }
        });
    }

    /**
     * Reads the direct children of one device element into a fresh ObjectState. A state of "1"
     * means powered and anything else means off. A level is a percentage scaled to 0..1, so "75"
     * gives 0.75. An offline of "1" gives a connection of false. The did value is the key used to
     * find the device among the hub's attached devices.
     */
    public void mergeDevice(Node deviceNode, Map<String, WinkObjectReference> devicesToGrab) {
        ObjectState objectState = new ObjectState();
        Node child = deviceNode.getFirstChild();
        String localId = null;
        while (child != null) {
            String nodeName = child.getNodeName();
            String content = child.getTextContent();
            if ("state".equals(nodeName)) {
                boolean powered = content.equals("1");
                objectState.setValue("powered", powered);
            } else if ("level".equals(nodeName)) {
                try {
                    Double brightness = Double.valueOf(content) / 100.0;
                    objectState.setValue("brightness", brightness);
                } catch (NumberFormatException e) {
                    // no usable level: leave brightness unset
                }
            } else if ("offline".equals(nodeName)) {
                boolean offline = content.equals("1");
                objectState.setValue("connection", !offline);
            } else if ("did".equals(nodeName)) {
                localId = content;
            }
            child = child.getNextSibling();
        }

        // A device whose did is missing, or not attached to the hub, is ignored.
        if (localId != null && devicesToGrab.containsKey(localId)) {
            WinkObjectReference ref = devicesToGrab.get(localId);
            if (ref != null) {
                ObjectWithState element = (ObjectWithState) APIService.getAPIService().retrieve(ref);
                if (element != null) {
                    // Resetting the desired state first means the element carries no pending
                    // desired values when the gateway reading is merged and published as a HUBNUB
                    // update.
                    element.setDesiredState(new ObjectState());
                    element.mergeReading(objectState);
                    APIService.getAPIService().updateElement(element, APIService.Source.HUBNUB, true);
                }
            }
        }
    }

    public void subscribe() {
        // Must be set before poll, because poll checks isConnected and would otherwise do nothing.
        mConnection = true;
        // The Handler is bound to the calling thread's Looper, and every later poll runs on that
        // thread.
        final android.os.Handler handler = new android.os.Handler();
        poll(handler);
    }

    /**
     * Each call sends one device-list request at once and then reposts itself after 10000 ms, that
     * is every 10 seconds, for as long as the gateway stays connected.
     */
    public final void poll(final android.os.Handler handler) {
        if (isConnected()) {
            getDevices(WinkAPI.getContext());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    poll(handler);
                }
            }, 10000);
        }
    }

    @Override
    public String getId() {
        return mUdid;
    }

    @Override
    public String getType() {
        return "tcp_gateway";
    }

    @Override
    public String getPluralType() {
        return "tcp_gateways";
    }

    @Override
    public boolean hasLocalControl(WinkDevice device) {
        // Local control depends only on holding a token, not on whether polling is active.
        return hasToken();
    }

    @Override
    public void updateState(Context context, WinkDevice device, String nonce, WinkDevice.ResponseHandler jsonHandler) {
        // Sends the device's own desired state through the overload below.
        ObjectState inputState = device.getDesiredState();
        updateState(context, device, inputState, jsonHandler);
    }

    @Override
    public boolean isValidState(ObjectState state) {
        // Every state is accepted; updateState reads only the powered and brightness fields.
        return true;
    }

    /**
     * Builds one cmd element for each field that is present and sends them together with the token
     * and the device's local id as a single DeviceSendCommand request.
     */
    public void updateState(Context context, WinkDevice d, ObjectState inputState, final WinkDevice.ResponseHandler jsonHandler) {
        StringBuilder command = new StringBuilder();
        if (inputState.hasField("powered")) {
            String fmtString = "<cmd><type>power</type><value>%d</value></cmd>";
            // true is sent as 1 and false as 0.
            command.append(String.format(fmtString, inputState.getBooleanValue("powered") ? 1 : 0));
        }
        if (inputState.hasField("brightness")) {
            String fmtString = "<cmd><type>level</type><value>%d</value></cmd>";
            // Brightness is scaled to a percentage and truncated by the int cast, so 0.5 is sent
            // as 50.
            command.append(String.format(fmtString, (int) (inputState.getDoubleValue("brightness") * 100)));
        }

        // If neither field is present, the request is still sent, with no cmd element inside it.
        String formatString = "<gip><version>1</version><token>%s</token><did>%s</did>%s</gip>";
        final WinkDevice device = d;
        sendCommand(context, "DeviceSendCommand",
                String.format(formatString, mToken, device.getLocalId(), command.toString()),
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        if (jsonHandler != null) {
                            jsonHandler.onStart();
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        if (jsonHandler != null) {
                            jsonHandler.onSuccess(device);
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        if (jsonHandler != null) {
                            // A null body is reported as an empty string.
                            jsonHandler.onFailure(throwable, bytes != null ? new String(bytes) : "");
                        }
                    }
                });
    }

    /**
     * All requests share one handler that counts the requests in flight; when the count returns to
     * zero, responseHandler gets the list of devices that succeeded and then onFinish. An empty
     * device list sends nothing and triggers no result callback.
     */
    @Override
    public void activateGroup(Context context, List<WinkDevice> devices, ObjectState newState, String nonce, final LocalGroupResponseHandler responseHandler) {
        final WinkDevice.ResponseHandler groupHandler = new WinkDevice.ResponseHandler() {
                List<WinkDevice> activatedMembers = new ArrayList<WinkDevice>();
                // Incremented in onStart and decremented on each success or failure.
                private int mCount = 0;

                private void onAllRequestsOver() {
                    if (responseHandler != null) {
                        responseHandler.onSuccess(activatedMembers);
                        responseHandler.onFinish();
                    }
                }

                @Override
                public synchronized void onStart() {
                    super.onStart();
                    mCount++;
                }

                private synchronized void requestOver() {
                    mCount--;
                    if (mCount == 0) {
                        onAllRequestsOver();
                    }
                }


                @Override
                public void onSuccess(WinkDevice device) {
                    // Failed devices are not added, so the reported list holds only the devices
                    // whose command succeeded.
                    activatedMembers.add(device);
                    requestOver();
                }

                @Override
                public void onFailure(Throwable error, String json) {
                    requestOver();
                }
            };
        for (WinkDevice device : devices) {
            if (responseHandler != null) {
                // onStart is forwarded once per device, while onSuccess and onFinish come once for
                // the whole group.
                responseHandler.onStart();
            }
            updateState(context, device, newState, groupHandler);
        }
    }

    // ================= DEPRECATED STUFF ==================//=================//==================

    @Override
    public String getDeprecatedType() {
        // Returns the same value as getType.
        return "tcp_gateway";
    }

    @Override
    public String getDeprecatedId() {
        return mUdid;
    }
}
