/*
 * Downloads a URL into an output stream and reports success as a boolean: true only when the
 * server answers 200 and the whole body has been copied. downloadToFile opens a file and passes it
 * to download. download configures the connection and, for HTTPS, installs a
 * CompatSslSocketFactory built over an SSLContext from initWithDefaultTrust. That factory lets the
 * platform factory create each socket, then wraps it in a ProtocolFilteringSslSocket that narrows
 * the enabled protocols and cipher suites, and sets the handshake hostname either through the
 * platform factory or by reflection. Exceptions raised during a download are printed and turned
 * into a false return.
 */
package app.common.file;

import app.net.StringDecoder;
import app.telemetry.touch.DebugLog;

import android.net.SSLCertificateSocketFactory;
import android.os.Build;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.URL;
import java.nio.channels.SocketChannel;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TlsHttpFetcher {
    /**
     * Tag passed to DebugLog for the errors reported by initWithDefaultTrust.
     */
    public static final String logTag = StringDecoder.decode("");

    /**
     * Creates or truncates the file at path, then streams the response into it using the decoded
     * request method with no request body. The stream is closed in finally whether or not the
     * download succeeded, so a failed download can leave an empty or partial file behind.
     */
    public static boolean downloadToFile(String url, String path) {
        FileOutputStream fileOutStream = null;
        try {
            fileOutStream = new FileOutputStream(path);
            return download(url, StringDecoder.decode(""), fileOutStream, null);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                fileOutStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Writes the body into outputStream but never closes it; the caller owns that stream. postData
     * is sent only for methods other than the one compared below, and a null postData sends no
     * body.
     */
    public static boolean download(String url, String method, OutputStream outputStream, byte[] postData) {
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Redirects are not followed, so a 3xx reply fails the status check below and the
            // method returns false.
            conn.setInstanceFollowRedirects(false);
            conn.setRequestProperty(StringDecoder.decode(""), StringDecoder.decode(""));
            conn.setUseCaches(false);
            conn.setDoInput(true);
            // Both limits are 10000 ms: 10 seconds to connect and 10 seconds for each blocking
            // read, not for the whole transfer.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);

            if (conn instanceof HttpsURLConnection) {
                {
                    // initWithDefaultTrust returns null when no X509 trust manager exists;
                    // getSocketFactory then throws, and the catch below turns that into false.
                    SSLContext sslContext = TlsHttpFetcher.initWithDefaultTrust(SSLContext.getInstance(StringDecoder.decode("")));
                    SSLSocketFactory factory = sslContext.getSocketFactory();
                    // Because the platform factory is wrapped, every TLS socket this connection
                    // opens passes through upgradeSocket.
                    SSLSocketFactory compatFactory = new CompatSslSocketFactory(factory);
                    ((HttpsURLConnection) conn).setSSLSocketFactory(compatFactory);
                }
            }

            // An unknown method name throws ProtocolException here, which the catch reports as
            // false.
            conn.setRequestMethod(method);

            // For the method matched here, the connection is opened without a body. For any other
            // method, output is enabled and postData is written, and getOutputStream connects
            // implicitly.
            if (method.equals(StringDecoder.decode(""))) {
                conn.setDoOutput(false);
                conn.connect();
            } else {
                conn.setDoOutput(true);
                if (postData != null) {
                    conn.getOutputStream().write(postData);
                }
            }

            // getResponseCode sends the request if it has not been sent yet. Only exactly 200
            // counts, so a 204 or 206 also returns false.
            if (conn.getResponseCode() != 200) {
                return false;
            }
            in = new BufferedInputStream(conn.getInputStream());
            // The body is copied in chunks of at most 2048 bytes, each written at its actual
            // length n. For example, a 5000-byte body might arrive as 2048, 2048 and 904.
            byte[] buffer = new byte[2048];
            int n = 0;

            // Read the remaining bytes from the input stream
            while ((n = in.read(buffer)) != -1) {
                outputStream.write(buffer, 0, n);
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            // Each cleanup step has its own try, so a failure while closing the stream still lets
            // disconnect run. Both swallow any exception, including one caused by in or conn still
            // being null after an early exit.
            try {
                in.close();
            } catch (Exception ignore) {
            }
            try {
                conn.disconnect();
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Initialises sslContext with a single trust manager that forwards every check to the platform
     * default X509 trust manager. A TrustManagerFactory initialised with a null KeyStore selects
     * the system default trust store. Returns null only when no X509TrustManager is found. If init
     * throws, the error is logged and the same context is still returned, possibly uninitialised.
     */
    public static SSLContext initWithDefaultTrust(SSLContext sslContext) {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            X509TrustManager defaultTrust = null;
            // Only the first X509TrustManager in the factory's array is kept.
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    defaultTrust = (X509TrustManager) tm;
                    break;
                }
            }
            if (defaultTrust == null) {
                DebugLog.logError(logTag, StringDecoder.decode(""));
                return null;
            }
            // Copied into a final local so the anonymous class can capture it.
            final X509TrustManager defaultTrustF = defaultTrust;
            // Delegates all checks to the platform's default trust manager.
            X509TrustManager delegatingTrust = new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    defaultTrustF.checkClientTrusted(chain, authType);
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    StringDecoder.decode("");
                    StringDecoder.decode("");
                    defaultTrustF.checkServerTrusted(chain, authType);
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return defaultTrustF.getAcceptedIssuers();
                }
            };
            // Null key managers means no client certificate is offered. A null SecureRandom lets
            // the provider pick its default source.
            sslContext.init(null, new TrustManager[]{delegatingTrust}, null);
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.logError(logTag, StringDecoder.decode(""));
        }
        return sslContext;
    }

    /**
     * An SSLSocketFactory that delegates socket creation to delegateFactory and passes every
     * result through upgradeSocket. The two cipher-suite queries report the delegate's lists
     * unchanged, not the filtered ones a created socket ends up with.
     */
    static public class CompatSslSocketFactory extends SSLSocketFactory {
        /**
         * The factory that actually creates sockets. upgradeSocket also checks its type to choose
         * how the hostname is set.
         */
        public final SSLSocketFactory delegateFactory;

        static {
            StringDecoder.decode("");
            StringDecoder.decode("");
            StringDecoder.decode("");
            StringDecoder.decode("");
            StringDecoder.decode("");
            StringDecoder.decode("");
        }

        public CompatSslSocketFactory(SSLSocketFactory delegate) {
            this.delegateFactory = delegate;
        }

        /**
         * Forwards each overridden SSLSocket and Socket method to delegateSocket, so a subclass
         * can intercept only the calls it needs. Methods not overridden here fall back to the base
         * SSLSocket implementation instead of reaching delegateSocket.
         */
        public class DelegatingSslSocket extends SSLSocket {
            /**
             * The real TLS socket; all I/O, connection and handshake state live here.
             */
            public final SSLSocket delegateSocket;

            public DelegatingSslSocket(SSLSocket delegate) {
                this.delegateSocket = delegate;
            }

            @Override
            public void addHandshakeCompletedListener(HandshakeCompletedListener paramHandshakeCompletedListener) {
                delegateSocket.addHandshakeCompletedListener(paramHandshakeCompletedListener);
            }

            @Override
            public void bind(SocketAddress paramSocketAddress) throws IOException {
                delegateSocket.bind(paramSocketAddress);
            }

            /**
             * Closing the wrapper closes the real socket and with it both of its streams.
             */
            @Override
            public synchronized void close() throws IOException {
                delegateSocket.close();
            }

            @Override
            public void connect(SocketAddress paramSocketAddress) throws IOException {
                delegateSocket.connect(paramSocketAddress);
            }

            @Override
            public void connect(SocketAddress paramSocketAddress, int paramInt) throws IOException {
                delegateSocket.connect(paramSocketAddress, paramInt);
            }

            @Override
            public boolean equals(Object obj) {
                return delegateSocket.equals(obj);
            }

            @Override
            public SocketChannel getChannel() {
                return delegateSocket.getChannel();
            }

            @Override
            public boolean getEnableSessionCreation() {
                return delegateSocket.getEnableSessionCreation();
            }

            @Override
            public String[] getEnabledCipherSuites() {
                return delegateSocket.getEnabledCipherSuites();
            }

            @Override
            public String[] getEnabledProtocols() {
                return delegateSocket.getEnabledProtocols();
            }

            @Override
            public InetAddress getInetAddress() {
                return delegateSocket.getInetAddress();
            }

            /**
             * Streams come straight from delegateSocket, so reads and writes bypass the wrapper
             * once they are obtained.
             */
            @Override
            public InputStream getInputStream() throws IOException {
                return delegateSocket.getInputStream();
            }

            @Override
            public boolean getKeepAlive() throws SocketException {
                return delegateSocket.getKeepAlive();
            }

            @Override
            public InetAddress getLocalAddress() {
                return delegateSocket.getLocalAddress();
            }

            @Override
            public int getLocalPort() {
                return delegateSocket.getLocalPort();
            }

            @Override
            public SocketAddress getLocalSocketAddress() {
                return delegateSocket.getLocalSocketAddress();
            }

            @Override
            public boolean getNeedClientAuth() {
                return delegateSocket.getNeedClientAuth();
            }

            @Override
            public boolean getOOBInline() throws SocketException {
                return delegateSocket.getOOBInline();
            }

            @Override
            public OutputStream getOutputStream() throws IOException {
                return delegateSocket.getOutputStream();
            }

            @Override
            public int getPort() {
                return delegateSocket.getPort();
            }

            @Override
            public synchronized int getReceiveBufferSize() throws SocketException {
                return delegateSocket.getReceiveBufferSize();
            }

            @Override
            public SocketAddress getRemoteSocketAddress() {
                return delegateSocket.getRemoteSocketAddress();
            }

            @Override
            public boolean getReuseAddress() throws SocketException {
                return delegateSocket.getReuseAddress();
            }

            @Override
            public synchronized int getSendBufferSize() throws SocketException {
                return delegateSocket.getSendBufferSize();
            }

            /**
             * The session, and so the peer certificates, come from delegateSocket's own handshake.
             */
            @Override
            public SSLSession getSession() {
                return delegateSocket.getSession();
            }

            @Override
            public int getSoLinger() throws SocketException {
                return delegateSocket.getSoLinger();
            }

            @Override
            public synchronized int getSoTimeout() throws SocketException {
                return delegateSocket.getSoTimeout();
            }

            @Override
            public String[] getSupportedCipherSuites() {
                return delegateSocket.getSupportedCipherSuites();
            }

            @Override
            public String[] getSupportedProtocols() {
                return delegateSocket.getSupportedProtocols();
            }

            @Override
            public boolean getTcpNoDelay() throws SocketException {
                return delegateSocket.getTcpNoDelay();
            }

            @Override
            public int getTrafficClass() throws SocketException {
                return delegateSocket.getTrafficClass();
            }

            @Override
            public boolean getUseClientMode() {
                return delegateSocket.getUseClientMode();
            }

            @Override
            public boolean getWantClientAuth() {
                return delegateSocket.getWantClientAuth();
            }

            @Override
            public boolean isBound() {
                return delegateSocket.isBound();
            }

            @Override
            public boolean isClosed() {
                return delegateSocket.isClosed();
            }

            @Override
            public boolean isConnected() {
                return delegateSocket.isConnected();
            }

            @Override
            public boolean isInputShutdown() {
                return delegateSocket.isInputShutdown();
            }

            @Override
            public boolean isOutputShutdown() {
                return delegateSocket.isOutputShutdown();
            }

            @Override
            public void removeHandshakeCompletedListener(HandshakeCompletedListener paramHandshakeCompletedListener) {
                this.delegateSocket.removeHandshakeCompletedListener(paramHandshakeCompletedListener);
            }

            @Override
            public void sendUrgentData(int paramInt) throws IOException {
                this.delegateSocket.sendUrgentData(paramInt);
            }

            @Override
            public void setEnableSessionCreation(boolean paramBoolean) {
                this.delegateSocket.setEnableSessionCreation(paramBoolean);
            }

            @Override
            public void setEnabledCipherSuites(String[] paramArrayOfString) {
                this.delegateSocket.setEnabledCipherSuites(paramArrayOfString);
            }

            @Override
            public void setEnabledProtocols(String[] paramArrayOfString) {
                this.delegateSocket.setEnabledProtocols(paramArrayOfString);
            }

            @Override
            public void setKeepAlive(boolean paramBoolean) throws SocketException {
                this.delegateSocket.setKeepAlive(paramBoolean);
            }

            @Override
            public void setNeedClientAuth(boolean paramBoolean) {
                this.delegateSocket.setNeedClientAuth(paramBoolean);
            }

            @Override
            public void setOOBInline(boolean paramBoolean) throws SocketException {
                this.delegateSocket.setOOBInline(paramBoolean);
            }

            @Override
            public void setPerformancePreferences(int paramInt1, int paramInt2, int paramInt3) {
                this.delegateSocket.setPerformancePreferences(paramInt1, paramInt2, paramInt3);
            }

            @Override
            public synchronized void setReceiveBufferSize(int paramInt) throws SocketException {
                this.delegateSocket.setReceiveBufferSize(paramInt);
            }

            @Override
            public void setReuseAddress(boolean paramBoolean) throws SocketException {
                this.delegateSocket.setReuseAddress(paramBoolean);
            }

            @Override
            public synchronized void setSendBufferSize(int paramInt) throws SocketException {
                this.delegateSocket.setSendBufferSize(paramInt);
            }

            @Override
            public void setSoLinger(boolean paramBoolean, int paramInt) throws SocketException {
                this.delegateSocket.setSoLinger(paramBoolean, paramInt);
            }

            @Override
            public synchronized void setSoTimeout(int paramInt) throws SocketException {
                this.delegateSocket.setSoTimeout(paramInt);
            }

            @Override
            public void setTcpNoDelay(boolean paramBoolean) throws SocketException {
                this.delegateSocket.setTcpNoDelay(paramBoolean);
            }

            @Override
            public void setTrafficClass(int paramInt) throws SocketException {
                this.delegateSocket.setTrafficClass(paramInt);
            }

            @Override
            public void setUseClientMode(boolean paramBoolean) {
                this.delegateSocket.setUseClientMode(paramBoolean);
            }

            @Override
            public void setWantClientAuth(boolean paramBoolean) {
                this.delegateSocket.setWantClientAuth(paramBoolean);
            }

            @Override
            public void shutdownInput() throws IOException {
                this.delegateSocket.shutdownInput();
            }

            @Override
            public void shutdownOutput() throws IOException {
                this.delegateSocket.shutdownOutput();
            }

            /**
             * The handshake runs on delegateSocket with the protocols and suites
             * ProtocolFilteringSslSocket already enabled on it.
             */
            @Override
            public void startHandshake() throws IOException {
                this.delegateSocket.startHandshake();
            }

            @Override
            public String toString() {
                return this.delegateSocket.toString();
            }
        }

        /**
         * Narrows the delegate once at construction by removing decoded protocol names and every
         * cipher suite that fully matches a decoded pattern. It then keeps filtering one-element
         * protocol requests in setEnabledProtocols. clientMode chooses the starting lists: false
         * starts from everything the delegate supports, true from what it already has enabled.
         */
        public class ProtocolFilteringSslSocket extends DelegatingSslSocket {
            /**
             * Chooses between enabled and supported lists, both in the constructor and in later
             * setEnabledProtocols calls.
             */
            public final boolean clientMode;

            public ProtocolFilteringSslSocket(SSLSocket delegate, boolean clientMode) {
                super(delegate);
                this.clientMode = clientMode;
                if (!clientMode) {
                    // Starting from the supported list means a protocol the delegate had disabled
                    // becomes enabled unless it is removed here. List.remove drops only the first
                    // equal entry and does nothing when the name is absent.
                    List<String> supportedProtocolList = new ArrayList<>(Arrays.asList(delegate.getSupportedProtocols()));
                    supportedProtocolList.remove(StringDecoder.decode(""));
                    supportedProtocolList.remove(StringDecoder.decode(""));
                    // On API 24 (N) and later, two more names are removed.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        supportedProtocolList.remove(StringDecoder.decode(""));
                        supportedProtocolList.remove(StringDecoder.decode(""));
                    }
                    // super.setEnabledProtocols is DelegatingSslSocket's plain forward, so this
                    // list bypasses the one-element check in this class's override.
                    super.setEnabledProtocols(supportedProtocolList.toArray(new String[supportedProtocolList.size()]));
                    List<String> supportedCipherSuiteList = new ArrayList<>(10);
                    // matches() requires the whole suite name to match, so names that match only
                    // in part are kept.
                    Pattern cipherSuiteFilter = Pattern.compile(StringDecoder.decode(""));
                    for (String cipherSuite : delegate.getSupportedCipherSuites()) {
                        if (!cipherSuiteFilter.matcher(cipherSuite).matches()) {
                            supportedCipherSuiteList.add(cipherSuite);
                        }
                    }
                    super.setEnabledCipherSuites(supportedCipherSuiteList.toArray(new String[supportedCipherSuiteList.size()]));
                } else {
                    List<String> enabledProtocolList = new ArrayList<>(Arrays.asList(delegate.getEnabledProtocols()));
                    enabledProtocolList.remove(StringDecoder.decode(""));
                    enabledProtocolList.remove(StringDecoder.decode(""));
                    super.setEnabledProtocols(enabledProtocolList.toArray(new String[enabledProtocolList.size()]));
                    List<String> enabledCipherSuiteList = new ArrayList<>(10);
                    Pattern cipherSuiteFilter = Pattern.compile(StringDecoder.decode(""));
                    for (String cipherSuite : delegate.getEnabledCipherSuites()) {
                        if (!cipherSuiteFilter.matcher(cipherSuite).matches()) {
                            enabledCipherSuiteList.add(cipherSuite);
                        }
                    }
                    // This goes through the virtual setEnabledCipherSuites, which this class does
                    // not override, so it reaches the same delegate call as the super call in the
                    // other branch.
                    setEnabledCipherSuites(enabledCipherSuiteList.toArray(new String[enabledCipherSuiteList.size()]));
                }
            }

            /**
             * Intercepts only a request for exactly one protocol equal to a decoded name. That
             * request is replaced by the delegate's current list, enabled in clientMode and
             * supported otherwise, minus two decoded names. Any other array, including null,
             * passes straight to the delegate.
             */
            @Override
            public void setEnabledProtocols(String[] protocolsForCaller) {
                if ((protocolsForCaller != null) && (protocolsForCaller.length == 1) && StringDecoder.decode("").equals(protocolsForCaller[0])) {
                    List<String> filteredProtocolList;
                    {
                        List<String> actualCurrentEnabledProtocolList = this.clientMode ? Arrays.asList(delegateSocket.getEnabledProtocols()) : Arrays.asList(delegateSocket.getSupportedProtocols());
                        filteredProtocolList = new ArrayList<>(actualCurrentEnabledProtocolList);
                        // With a single entry, the list is kept unchanged and a warning is logged.
                        // With two or more entries, both names are removed where present.
                        if (filteredProtocolList.size() > 1) {
                            filteredProtocolList.remove(StringDecoder.decode(""));
                            filteredProtocolList.remove(StringDecoder.decode(""));
                        } else {
                            Log.w(StringDecoder.decode(""), StringDecoder.decode("") + filteredProtocolList);
                        }
                    }
                    protocolsForCaller = filteredProtocolList.toArray(new String[filteredProtocolList.size()]);
                }
                delegateSocket.setEnabledProtocols(protocolsForCaller);
            }
        }

        /**
         * Returns non-SSL sockets unchanged. Each SSL socket is wrapped with clientMode false, so
         * its protocols and suites are picked from the supported rather than the enabled lists.
         * The hostname is then applied to the raw socket, which the wrapper forwards to, so it
         * takes effect on the handshake the wrapper later starts.
         */
        public final Socket upgradeSocket(Socket socket, String hostname) {
            if (!(socket instanceof SSLSocket)) {
                return socket;
            }
            DelegatingSslSocket upgradedSocket = new ProtocolFilteringSslSocket((SSLSocket) socket, false);

            // Use the platform factory to set the hostname and disable session tickets where possible;
            // otherwise configure the wrapped socket by reflection.
            if ((this.delegateFactory instanceof SSLCertificateSocketFactory) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)) {
                SSLCertificateSocketFactory theSSLCertificateSocketFactory = (SSLCertificateSocketFactory) this.delegateFactory;
                theSSLCertificateSocketFactory.setHostname(socket, hostname);
                theSSLCertificateSocketFactory.setUseSessionTickets(socket, false);
            } else {
                try {
                    // getMethod finds only a public method that takes one String on the delegate's
                    // runtime class. Any failure is rethrown as an unchecked
                    // IllegalStateException, so socket creation fails instead of continuing
                    // without a hostname.
                    Method setHostnameMethod = upgradedSocket.delegateSocket.getClass().getMethod(StringDecoder.decode(""), new Class[]{String.class});
                    setHostnameMethod.invoke(upgradedSocket.delegateSocket, new Object[]{hostname});
                } catch (Exception ex) {
                    throw new IllegalStateException(StringDecoder.decode(""), ex);
                }
            }
            return upgradedSocket;
        }

        @Override
        public Socket createSocket(Socket socketToWrap, String host, int port, boolean autoClose) throws IOException {
            Socket socket = this.delegateFactory.createSocket(socketToWrap, host, port, autoClose);
            return upgradeSocket(socket, host);
        }

        @Override
        public String[] getDefaultCipherSuites() {
            return this.delegateFactory.getDefaultCipherSuites();
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return this.delegateFactory.getSupportedCipherSuites();
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException {
            Socket socket = this.delegateFactory.createSocket(host, port);
            return upgradeSocket(socket, host);
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
            Socket socket = this.delegateFactory.createSocket(host, port, localHost, localPort);
            return upgradeSocket(socket, host);
        }

        /**
         * For the InetAddress overloads, the hostname comes from getHostName, which can trigger a
         * reverse lookup when the address was built without a name.
         */
        @Override
        public Socket createSocket(InetAddress hostForHandshake, int port) throws IOException {
            Socket socket = this.delegateFactory.createSocket(hostForHandshake, port);
            return upgradeSocket(socket, hostForHandshake.getHostName());
        }

        @Override
        public Socket createSocket(InetAddress hostForHandshake, int port, InetAddress localHost, int localPort) throws IOException {
            Socket socket = this.delegateFactory.createSocket(hostForHandshake, port, localHost, localPort);
            return upgradeSocket(socket, hostForHandshake.getHostName());
        }
    }
}
