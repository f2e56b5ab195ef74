/*
 * Holds app-wide values: the image cache directory, mutable static flags and counters shared
 * across the process, the server endpoints in the nested HTTP class, and a factory for TLS
 * sockets. Those sockets trust only certificates found in a bundled PKCS12 key store.
 */
package com.jalrenex.app.utils;

import android.content.Context;

import com.loopj.android.http.MySSLSocketFactory;
import com.jalrenex.app.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * 常量
 * 
 */
public class Constants {

	public static final String PWD_TYPE_N = "0"; // 个人密码
	public static final String SD_PATH = "/mnt/sdcard/";
	/**
	 * Resolves to "/mnt/sdcard/airport/"; Communicator creates this folder but not its parent.
	 */
	public static final String CACHE = SD_PATH + "airport/";// 缓存图片的

	/**
	 * Non-final statics: any code may reassign them at run time, every reader in the process sees
	 * the latest value, and they go back to these initial values when the process restarts.
	 */
	public static String loginstatue = "0";
	public static String loginUser = "";
	public static String cartstatue = "0";
	public static String Json_Msg = "";
	/**
	 * These stay 0 until some code stores the screen size.
	 */
	public static int ScreenHight = 0;
	public static int ScreenWidth = 0;
	public static String Rssi = "70";
	public static int notifState = 1;
	public static int notifoutState = 0;
	public static int PushState = 1;

	public static String updateUrl = "";

	/**
	 * HTTP请求
	 */
	public class HTTP {

		/**
		 * Every endpoint below is this base plus a path, so changing it moves all of them at once;
		 * HTTP_download equals it unchanged.
		 */
		public static final String HTTP_HEAD = "https://www.service-host.example/sscBackendService/";

		public static final String HTTP_download= HTTP_HEAD;

		public static final String IMG = HTTP_HEAD + "upload/image/";
		public static final String LOGIN = HTTP_HEAD + "App/login_App";// 登录
		public static final String UPDATEPASSWORD = HTTP_HEAD + "update_password"; // 修改密码

		public static final String InvoiceHisDetail = HTTP_HEAD + "MainApp/getInvoiceByRequestId";// 发票详情
		public static final String MainList = HTTP_HEAD + "MainApp/getInvoiceList";// 首页列表
		
		public static final String UPDATEAPP = HTTP_HEAD+"update_app";//app升级
		
		public static final String SUBMIT_INVOICE = HTTP_HEAD+"MainApp/submitInvoice";// 提交供应商发票开票申请
		
		public static final String GET_COMPANY = HTTP_HEAD+"HrApp/getCompany";// 获取公司列表
		public static final String GET_STAFF = HTTP_HEAD+"HrApp/getStaffById";// 签到人
		public static final String GET_COURSE = HTTP_HEAD+"HrApp/getCourse";// 获取课程
		public static final String SUBMIT_COURSE = HTTP_HEAD+"HrApp/submitCourse";// 提交课程
		public static final String GET_SIGN_LIST = HTTP_HEAD+"HrApp/getSignList";// 获取签到列表
		public static final String UPDATE_COURSE_CONFORM_TIME = HTTP_HEAD+"HrApp/updateCourseConformTime";// 更新课程确认时间
		public static final String SUBMIT_SIGN =HTTP_HEAD+ "HrApp/submitSign";// 提交签到
		public static final String UPDATE_SIGN_STATUS =HTTP_HEAD+ "HrApp/updateSignStatus";// 更新签到状态
		public static final String GET_SIGN_BY_STAFF_COURSEID =HTTP_HEAD+ "HrApp/getSignByStaffAndCourseId";// 获取签到信息
		}
	
	/**
	 * Returns null if any listed exception occurs, such as an unreadable key store, so callers
	 * must handle null.
	 */
	public static MySSLSocketFactory getSocketFactory(Context context) {
		MySSLSocketFactory mFactory = null;
		try {
			KeyStore trustStore = KeyStore.getInstance("PKCS12");
			// 读取本地存放的证书
			InputStream instr = context.getResources().openRawResource(
					com.jalrenex.app.R.raw.keystore);
			trustStore.load(instr, "KEYSTORE_PASSWORD".toCharArray());
			TrustManagerFactory tmf = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// The resulting trust managers accept only server chains that lead to a certificate in
			// this store.
			tmf.init(trustStore);
			final SSLContext serverContext = SSLContext.getInstance("TLS");
			serverContext.init(null, tmf.getTrustManagers(), null);
			// Both overrides build sockets from serverContext, so every socket uses the trust
			// managers taken from the bundled store.
			mFactory = new MySSLSocketFactory(trustStore) {
				@Override
				public Socket createSocket(Socket socket, String host,
						int port, boolean autoClose) throws IOException {
					SSLSocket sslSocket = (SSLSocket) serverContext
							.getSocketFactory().createSocket(socket, host,
									port, autoClose);
					// The layered socket is checked against host, and verify throws if the
					// certificate does not match, which aborts the connection.
					getHostnameVerifier().verify(host, sslSocket);
					return sslSocket;
				}

				@Override
				public Socket createSocket() throws IOException {
					return serverContext.getSocketFactory().createSocket();
				}
			};
		} catch (KeyStoreException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (UnrecoverableKeyException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		}
		return mFactory;
	}
}
