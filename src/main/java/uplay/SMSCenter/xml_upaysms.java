/*
 * Requests an XML answer of key and value pairs from the server and looks values up by key. run()
 * appends a random 20-char string and a SHA-1 of that string joined with Secret_A, then calls
 * runNoSecret. runNoSecret first fills InternetRequest.BASEADDRESS with up to 10 "hello" requests,
 * then fetches URL. It keeps the "key" and "string" element lists from the answer. getValue pairs
 * the i-th key with the i-th string element.
 */
package uplay.SMSCenter;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.NoSuchAlgorithmException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang3.RandomStringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import uplay.SMSCenter.Internet.HttpHelper;

public class xml_upaysms
{

    public xml_upaysms()
    {
    }

    /**
     * This constructor runs the whole request right away, on the calling thread.
     */
    public xml_upaysms(String url)
    {
        isSimpleXML = false;
        error = false;
        URL = url;
        run();
    }

    /**
     * If the keys are [status, info] and the strings are [OK, host], getValue("info") returns
     * "host". Keys without text are skipped, and an unknown key gives "".
     */
    public String getValue(String Key)
    {
        String tmpString;
        if(Keys == null || Keys.getLength() == 0 || !getState)
            return "";
        for(int i = 0; i < Keys.getLength(); i++)
        {
            tmpString = "";
            try
            {
                tmpString = Keys.item(i).getFirstChild().getNodeValue();
                if(tmpString.length() > 0 && tmpString.equals(Key))
                    return Values.item(i).getFirstChild().getNodeValue();
            }
            catch(Exception e) { }
        }

        return "";
    }

    public String http_execute(HttpHelper http, String structure)
    {
        String res = "";
        if(structure.contains("http://"))
            res = http_execute(structure);
        else
            res = http_execute(InternetRequest.BASEADDRESS + "smscenter.php" + structure);
        return res;
    }

    /**
     * Every failure path returns "" instead of throwing, so callers get an empty body on network
     * or URL errors.
     */
    public String http_execute(String url)
    {
        URL url_struct = null;
        try {
            url_struct = new URL(url);
        } catch (MalformedURLException e) {
        	return "";
        }
        HttpURLConnection myConnection = null;
		try {
			myConnection = (HttpURLConnection)url_struct.openConnection();
		} catch (IOException e) {
			return "";
		}
        myConnection.setDoOutput(true);
        try {
			myConnection.setRequestMethod("GET");
		} catch (ProtocolException e) {
			
		}
        myConnection.setRequestProperty("Content-Language", "ru-RU");
        try {
			myConnection.connect();
		} catch (IOException e) {
		}
        int n;
        StringBuffer sb = new StringBuffer();
        InputStreamReader myInputStream;
        String out = "";
        try {
			myInputStream = new InputStreamReader(myConnection.getInputStream(), "UTF8");
			// The response is decoded as UTF-8 and read one char at a time.
			while((n = myInputStream.read()) != -1)
			    sb.append((char)n);
			out = sb.toString();
			myInputStream.close();
		} catch (IOException e) {
		}
        myConnection.disconnect();
        return out;
    }
    

    public void runNoSecret() {
    	String xmlString = null, URL = null;
        DocumentBuilderFactory factory = null;
        DocumentBuilder builder = null;
        Document doc = null;
        
        
        int counter = 0;
        while (InternetRequest.BASEADDRESS.equals(""))		{
	    	URL = InternetRequest.LOGIN_ADDRESS + "smscenter.php?operation=hello";
	    	Keys = null; // a failed hello leaves no earlier answer to read
	    	xmlString = http_execute(URL);		        
	        factory = DocumentBuilderFactory.newInstance();
	        builder = null;
	        try {
	        	builder = factory.newDocumentBuilder();
			} catch (ParserConfigurationException e1) {
				e1.printStackTrace();
			} try {
				doc = builder.parse(new org.xml.sax.InputSource(new StringReader(xmlString)));
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}				       
			// When parsing fails, the catch swallows the error and Keys stays null, so getValue
			// returns "" and that attempt cannot set BASEADDRESS.
			try {
				doc.getDocumentElement().normalize();					
		        Keys = doc.getElementsByTagName("key");
		        Values = doc.getElementsByTagName("string");
		        getState = true;
			} catch (Exception e1) {
			}	               
	        if (getValue("status").equals("OK"))
	        		InternetRequest.BASEADDRESS = "http://" + getValue("info")  + "/";
	        
	        counter++;
        	if (counter == 10)
	        	break;
        }
        URL =  this.URL;
        // getState is set to true before the main request and becomes false only if parsing that
        // answer throws.
        getState = true;
        
        HttpHelper http = new HttpHelper();
        xmlString = http_execute(http,URL);		        
        if (xmlString != null){
	        try {
	        	factory = DocumentBuilderFactory.newInstance();
				builder = factory.newDocumentBuilder();
	        // With isSimpleXML set, the answer goes only into simpleXML, and Keys and Values are
	        // not refreshed from it.
	        if (isSimpleXML)
	        		simpleXML = SimpleXML.loadXml(xmlString);	        
	        else doc = builder.parse(new org.xml.sax.InputSource(new StringReader(xmlString)));				
	        	} catch(Exception e) {
	        		getState = false;
	        	}
        } else getState = false;
        if (getState)
        {
	        if (doc!=null)
	        	try {
			        doc.getDocumentElement().normalize();					
			        Keys = doc.getElementsByTagName("key");
			        Values = doc.getElementsByTagName("string");
	        		} catch (Exception e1) {}
			        }
    }
    public void run(boolean simpleXML) {
    	isSimpleXML = simpleXML;
    	run();
    }
    public void run() {
    	//execute http request

		String URL = this.URL;
		
		// The string and secret parameters are added with "&", so URL must already contain a
		// query. If hashing throws, _Secret stays null and "null" is sent.
		String Secret = RandomStringUtils.randomAlphanumeric(20);
		String text = Secret + const_string.Secret_A();
		String _Secret = null;
		try {
			_Secret = AeSimpleSHA1.SHA1(text);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		URL += "&string=" + Secret + "&secret=" + _Secret;
		
		// this.URL keeps the added parameters, so calling run() twice on one object appends them
		// twice.
		this.URL = URL;

		runNoSecret();
  		
    }
    private boolean isSimpleXML = false;
    public boolean error = false;
    public String URL;
    public String Data;
    public SimpleXML simpleXML;
    /**
     * This is a boxed Boolean that is null until runNoSecret sets it.
     */
    public Boolean getState;
    private NodeList Keys;
    private NodeList Values;
    private static final String TAG = "Сервис xml_uplay";

}
