/*
 * Makes SOAP calls to the IPeople ASMX service with ksoap2. The constructor fixes the endpoint URL
 * from the saved server address and port and captures the company and device ids. Every call sends
 * these ids in a WebHeader SOAP header, passes string parameters, and returns the first property
 * of the response body as text.
 */
package com.galnelia.ipeople.net;

import android.util.Log;

import com.galnelia.ipeople.MyApplication;
import com.galnelia.ipeople.settings.Settings;
import com.galnelia.ipeople.utils.MyDeviceUtils;
import com.galnelia.utils.MyNet;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParserException;

public class WebSev {

    /**
     * The value is multiplied by 1000 for the HTTP transport, so 30 seconds becomes 30000
     * milliseconds.
     */
    private final int NET_TIMEOUT = 30; // 秒

    private final String NAME_SPACE = "GalneLia.Phone.IPeople.WebService";
    private String url = "";
    private String deviceId = "";
    private String companyId = "";

    public WebSev() {
        url = String.format("http://%s:%s/IPeopleService.asmx", Settings.getServerIp(), Settings.getServerPort());
        companyId = Settings.getCompanyInfo().companyId;
        try {
            // If the device id lookup throws, deviceId stays empty and is still sent in the
            // header.
            deviceId = MyDeviceUtils.getDeviceId(MyApplication.getAppContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when MyNet.connect reports 0; an interrupted check counts as no network.
     */
    public boolean connNet() {
        boolean ret = false;
        try {
            if (MyNet.connect(MyApplication.getAppContext()) == 0)
                ret = true;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public String call(String methodName, Map<String,String> params) throws IOException, XmlPullParserException {
        String ret = "";

        Log.d("IPeople", String.format("call webservice:%s/%s", url, methodName));
        Element[] header = makeSoapHeader();

        Log.d("IPeople", "set webservice params...");
        SoapObject soapObj = new SoapObject(NAME_SPACE, methodName);

        // Parameters are added in the map's key iteration order. Each key is logged, but not its
        // value.
        if (params != null && params.size() > 0) {
            Set<String> keys = params.keySet();
            for (String key : keys) {
                soapObj.addProperty(key, params.get(key));
                Log.d("IPeople", "param " + key);
            }
        }
        Log.d("IPeople", "set webservice envelope...");
        // 110 selects SOAP 1.1, and dotNet true turns on ksoap2's .NET-compatible serialization.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
        envelope.headerOut = header;
        envelope.bodyOut = soapObj;
        envelope.dotNet = true;
        envelope.setOutputSoapObject(soapObj);

        HttpTransportSE httpTransportSE = new HttpTransportSE(url, NET_TIMEOUT*1000);
        Log.d("IPeople", "call webservice...");
        // The SOAPAction is namespace/methodName, e.g.
        // GalneLia.Phone.IPeople.WebService/uploadWorker.
        httpTransportSE.call(NAME_SPACE+"/"+ methodName, envelope);
        // Only the first property of the response body is read, as a string.
        ret = ((SoapObject)envelope.bodyIn).getProperty(0).toString();
        Log.d("IPeople", "webservice result:" + ret);

        return ret;
    }

    private Element[] makeSoapHeader() {
        Element[] header = new Element[1];
        header[0] = new Element().createElement(NAME_SPACE, "WebHeader");
        Element elm = new Element().createElement(NAME_SPACE, "companyId");
        elm.addChild(Node.TEXT, companyId);
        header[0].addChild(Node.ELEMENT, elm);

        elm = new Element().createElement(NAME_SPACE, "deviceId");
        elm.addChild(Node.TEXT, deviceId);
        header[0].addChild(Node.ELEMENT, elm);

        elm = new Element().createElement(NAME_SPACE, "installType");
        elm.addChild(Node.TEXT, "3");
        header[0].addChild(Node.ELEMENT, elm);

        return header;
    }
}
