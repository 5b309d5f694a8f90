/*
 * Holds one Wi-Fi network as the device reports it and turns it back into the XML body the device
 * accepts. fromXml makes one entry per networks element, taking its ssid and securityMode. The
 * passphrase is filled in later through setPassphrase, before toString builds the request body.
 */
package com.ralrevik.android.wink.core.external.plusbox;

import com.ralrevik.android.wink.api.BaseResponseHandler;
import com.ralrevik.android.wink.api.XmlUtils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Network {
    public String mSSID;
    public String mPassphrase;
    public String mSecurity;

    public Network(Node n) {
        mSSID = XmlUtils.getExpression(n, "ssid");
        mSecurity = XmlUtils.getExpression(n, "securityMode");
    }

    public static List<Network> fromXml(String xml) {
        Document d = XmlUtils.getXmlDoc(xml);
        List<Network> networks = new ArrayList<Network>();
        // When getXmlDoc gives null, the result is an empty list rather than null.
        if (d != null) {
            NodeList list = d.getElementsByTagName("networks");
            for (int x = 0; x < list.getLength(); x++) {
                networks.add(new Network(list.item(x)));
            }
        }
        return networks;
    }

    public String getSSID() {
        return mSSID;
    }

    public void setPassphrase(String mPassphrase) {
        this.mPassphrase = mPassphrase;
    }

    @Override
    public String toString() {
        // SSID and passphrase sit in CDATA so characters such as < or & pass through unescaped; an
        // unset passphrase formats as the text null.
        return String.format("<?xml version=\"1.0\" encoding=\"utf-8\"?><commissioningNetworksAvailableUriType>" +
                "<networks>" +
                "<ssid><![CDATA[%s]]></ssid>" +
                "<passphrase><![CDATA[%s]]></passphrase>" +
                "<securityMode>%s</securityMode>" +
                "</networks>" +
                "</commissioningNetworksAvailableUriType>", mSSID, mPassphrase, mSecurity);
    }

    abstract public static class ListResponseHandler extends BaseResponseHandler {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
            // Bytes are decoded with the platform default charset before parsing.
            onSuccess(Network.fromXml(new String(bytes)));

        }

        abstract public void onSuccess(List<Network> response);
    }
}
