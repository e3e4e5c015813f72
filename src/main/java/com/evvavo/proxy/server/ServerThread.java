/*
 * Binds the proxy's listening socket and hands each accepted client to a one-thread pool, so
 * requests are served one after another while accepting goes on. Binding tries the given port and
 * then each following one. Once it is bound, a SpeedSampler is started and pointed at the most
 * recent connection. Interrupting the thread ends the loop, stops the sampler and closes the
 * socket.
 */
package com.evvavo.proxy.server;

import com.amazonaws.services.s3.AmazonS3Client;
import com.evvavo.proxy.monitor.SpeedSampler;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class ServerThread extends Thread {
    private ServerSocket serverSocket = null;
    private int port;
    private boolean reportProgress = false;

    private ProxyServer.Listener listener;
    private ExecutorService pool;
    private SpeedSampler monitor;
    private AmazonS3Client s3Client;
    private ProxyServer server;

    ServerThread(ProxyServer server, int port, AmazonS3Client s3Client, ProxyServer.Listener listener, boolean reportProgress) {
        super("ServerThread");
        this.port = port;
        this.listener = listener;
        this.server = server;
        this.s3Client = s3Client;
        this.reportProgress = reportProgress;
        // With a single worker, connections run one at a time, and two of them never use the
        // shared S3 client at once.
        pool = Executors.newFixedThreadPool(1);
    }

    @Override
    public void run() {
        // 未使用のポートを取得
        boolean bound = false;
        // A busy port moves on to the next one, so 9999 in use leads to trying 10000. Giving up at
        // 65534 leaves bound false, so the accept loop is skipped and the thread ends right after
        // starting and stopping the sampler.
        do {
            try {
                serverSocket = new ServerSocket(port);
                serverSocket.setSoTimeout(1000); // タイムアウト1秒
                bound = true;
                // bind成功
                if (listener != null) {
                    listener.onBound(port);
                    server.setBoundPort(port);
                }
            } catch (IOException e) {
                if (port >= 65534) {
                    break;
                }
                port++;
            }
        } while (!bound);

        monitor = new SpeedSampler(listener);
        monitor.start();

        Socket socket;
        while (bound && !isInterrupted()) {
            try {
                // accept gives up after at most a second with a timeout exception, which is caught
                // and ignored, so the interrupt flag is checked again.
                socket = serverSocket.accept();
                ProxyConnection connection = new ProxyConnection(socket, s3Client, listener, reportProgress);
                pool.execute(connection);
                // The sampler follows only the newest connection.
                monitor.setSource(connection);
            } catch (IOException e) {
            }
        }

        monitor.interrupt();
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException e) {
        }
    }
}
