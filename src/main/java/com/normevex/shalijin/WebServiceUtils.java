/*
 * Sends a SOAP 1.1 request with ksoap2 on a three-thread pool and hands the reply back through a
 * callback on the calling thread. callWebService builds the request object and envelope on the
 * calling thread, then submits only the network call to the pool. A Handler made on the calling
 * thread carries the result back. Each path, success or failure, ends in one callBack, where null
 * means no response or an error. The two static address fields are rewritten on each call, so they
 * hold the last call's values.
 */
package com.normevex.shalijin;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class WebServiceUtils
{
    public static String WEB_SERVER_URL = "http://192.168.1.198:9002/WebService/WebService.asmx";
    private static String NAMESPACE = "http://192.168.1.198:9002/WebService/";
    // 创建线程池
    private final static ExecutorService executorService = Executors.newFixedThreadPool(3);
    public static void callWebService(final String url, final String methodName,final String namespace,final String soapAction,
                                      final HashMap<String, String> properties, final List<String> HashMapKeyList, final List<String> HashMapKeyValueList,
                                      final WebServiceCallBack webServiceCallBack)
    {
        // new Handler() binds to the calling thread's Looper, so callWebService must be called
        // from a thread that has one, such as the main thread. The callback then runs on that
        // thread.
        final Handler mHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                //将返回值回调到callBack的参数中
                webServiceCallBack.callBack((SoapObject) msg.obj);
            }
        };
        try {
            final HttpTransportSE httpTransportSE = new HttpTransportSE(url);
            WEB_SERVER_URL=url;
            NAMESPACE=namespace;
            final SoapObject soapObject = new SoapObject(NAMESPACE, methodName);
            Log.e("callWebService","1");
            //添加参数
            if (properties != null)
            {
                Log.e("callWebService","2");

                String  key ="";
                String  keyValue ="";
                // Parameters come from the two parallel lists, paired by index; properties only
                // decides whether any are added. A value list shorter than the key list throws,
                // and the outer catch turns that into a null callback.
                for (int i = 0; i < HashMapKeyList.size(); i++)
                {
                    key =  HashMapKeyList.get(i);
                    keyValue =  HashMapKeyValueList.get(i);
                    soapObject.addProperty(key, keyValue);
                }
            }

            final SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            soapEnvelope.setOutputSoapObject(soapObject);

            // Makes ksoap2 shape the request the way .NET ASMX services expect.
            soapEnvelope.dotNet = true;
            httpTransportSE.debug = true;
            Log.e("callWebService","3");
            executorService.submit(new Runnable() {
                @Override
                public void run()
                {
                    // Starts as null, so an IOException, a parse failure or an empty response all
                    // reach the callback as null. The finally sends the message whatever happened,
                    // so the caller is always answered.
                    SoapObject resultSoapObject = null;
                    try {
                        //调用WebService
                        httpTransportSE.call(soapAction, soapEnvelope);

                        //获取返回的数据
                        if (soapEnvelope.getResponse() != null)
                        {
                            // The whole response body object is handed back, not only the value
                            // returned by getResponse.
                            resultSoapObject = (SoapObject) soapEnvelope.bodyIn;
                        }
                        Log.e("callWebService","4");
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                    catch (XmlPullParserException e) {
                        e.printStackTrace();
                    }
                    finally
                    {
                        //将获取的消息利用Handler发送到主线程
                        mHandler.sendMessage(mHandler.obtainMessage(0, resultSoapObject));
                    }
                }
            });
        }
        catch (Exception ex)
        {
            // A failure before the task is submitted, such as a rejected submission, is also
            // answered with null.
            mHandler.sendMessage(mHandler.obtainMessage(0, null));
        }
    }
    //创建一个接口 用于将获取的WebService返回值回传
    public interface WebServiceCallBack
    {
        public void callBack(SoapObject result);
    }
}
