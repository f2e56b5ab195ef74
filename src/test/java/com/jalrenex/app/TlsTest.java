package com.jalrenex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.jalrenex.app.utils.Constants;
import com.loopj.android.http.MySSLSocketFactory;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class TlsTest extends AppTest {

	private static Socket connect(int port, String host) throws IOException {
		MySSLSocketFactory factory = Constants.getSocketFactory(RuntimeEnvironment.getApplication());
		assertNotNull(factory);
		return factory.createSocket(new Socket("127.0.0.1", port), host, port, true);
	}

	@Test
	public void backendCertificateIsTrustedForItsHostNamesOnly() throws Exception {
		try (Socket socket = connect(443, "www.service-host.example")) {
			assertEquals("TLSv1.3", ((SSLSocket) socket).getSession().getProtocol());
		}
		try {
			connect(443, "not-listed.example").close();
			fail("a host name outside the certificate was accepted");
		} catch (IOException expected) {
		}
	}

	@Test
	public void certificateOutsideTheKeystoreIsRefused() throws Exception {
		File keys = new File(Files.createTempDirectory("tls").toFile(), "other.p12");
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-alias", "other", "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost",
				"-keystore", keys.getPath(), "-storetype", "PKCS12", "-storepass", "otherpass").inheritIO().start();
		assertEquals(0, keytool.waitFor());
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(keys)) {
			store.load(in, "otherpass".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, "otherpass".toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.start();
		try {
			connect(server.getAddress().getPort(), "localhost").close();
			fail("a certificate outside the keystore was trusted");
		} catch (IOException expected) {
		} finally {
			server.stop(0);
		}
	}
}
