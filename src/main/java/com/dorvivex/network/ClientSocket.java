/*
 * Runs a line-based TCP client on its own thread and matches pending requests to Processors by id.
 * Callers chain bind(), connectTimeout(), requestTimeout() and addListener(), then call start().
 * run() connects and then writes each string taken from mRequestQueue until terminal() clears
 * mRunning. request() and requestWithPush() record the Processor under the request id, and
 * optionally under a push id, before queueing. The request map and the push map each have their
 * own lock. A sweep on the scheduled pool times out expired processors, and on exit every
 * processor still held gets onTimeout, delivered on the main thread.
 */
package com.dorvivex.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.common.base.Preconditions;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.oio.OioEventLoopGroup;
import io.netty.channel.socket.oio.OioSocketChannel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class ClientSocket implements Runnable {
    private static final String TAG = ClientSocket.class.getSimpleName();
    private static final int MSG_FAILURE = 1;
    private static final int MSG_TIMEOUT = 2;
    OnSocketStateChangedListener mStateListener;
    String mHost;
    int mPort;
    boolean mSSL;
    /**
     * 检查客户端是否运行
     */
    volatile boolean mRunning = false;
    Context mContext;

    private int mConnectTimeout;
    private int mRequestTimeout;
    private Channel mChannel;

    private Map<String, Processor> mProcessorMap;
    private Map<String, Processor> mPushedProcessorMap;
    private final Object mProcessorLock = new Object();
    private final Object mPushedProcessorLock = new Object();

    private BlockingQueue<String> mRequestQueue;
    private final ScheduledExecutorService mScheduledExecutorService;

    /**
     * Messages are handled on the main thread, so onFailure and every onTimeout reach UI code
     * there. Any what other than MSG_FAILURE is treated as a timeout, with the Processor in obj.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_FAILURE) {
                mStateListener.onFailure();
            } else {
                Processor processor = (Processor) msg.obj;
                processor.onTimeout();
            }
        }
    };

    /**
     * The first run of this task loops until mRunning clears, checking once a second. It therefore
     * holds one of the two pool threads for the client's lifetime, and the fixed-rate period
     * matters only after it returns. An interrupt from shutdownNow() ends it through the break.
     */
    private final Runnable checkTimeoutTask = new Runnable() {
        @Override
        public void run() {
            while (mRunning) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }

                synchronized (mProcessorLock) {
                    for (Iterator<String> it = mProcessorMap.keySet().iterator(); it.hasNext(); ) {
                        String key = it.next();
                        Processor processor = mProcessorMap.get(key);
                        // A processor expires once the elapsed time reaches its timeout. One
                        // started at 10 000 ms with mTimeout 5 000 fires on the first check at or
                        // after 15 000 ms, which can be up to about a second late.
                        if (System.currentTimeMillis() - processor.mStartTime >= processor.mTimeout) {
                            if ("1".equals(key)) {
                                //服务器心跳检测，无响应需重新连接
                                terminal();
                                // Returning skips the push sweep and leaves the other entries in
                                // place; run()'s finally block times them all out once its loop
                                // sees mRunning is false.
                                return;
                            }
                            Message msg = Message.obtain();
                            msg.what = MSG_TIMEOUT;
                            msg.obj = processor;
                            mHandler.sendMessage(msg);
                            // Removed, here and as a push listener, so each processor gets at most
                            // one timeout from the sweep.
                            it.remove();
                            // The locks are taken as mProcessorLock then mPushedProcessorLock,
                            // both here and in run().
                            synchronized (mPushedProcessorLock) {
                                mPushedProcessorMap.values().remove(processor);
                            }
                        }
                    }
                }
                //处理推送消息超时
                synchronized (mPushedProcessorLock) {
                    // A push entry whose request entry is already gone, for example after
                    // removeProcessor(), still expires here by the same rule.
                    for (Iterator<Processor> it = mPushedProcessorMap.values().iterator(); it.hasNext(); ) {
                        Processor processor = it.next();
                        if (System.currentTimeMillis() - processor.mStartTime >= processor.mTimeout) {
                            Message msg = Message.obtain();
                            msg.what = MSG_TIMEOUT;
                            msg.obj = processor;
                            mHandler.sendMessage(msg);
                            it.remove();
                        }
                    }
                }
            }
        }
    };

    public ClientSocket(Context context) {
        mContext = context;
        mSSL = true;
        mRequestQueue = new ArrayBlockingQueue<>(8);
        mProcessorMap = new HashMap<>();
        mPushedProcessorMap = new HashMap<>();
        mScheduledExecutorService = Executors.newScheduledThreadPool(2);
    }

    public ClientSocket bind(String host, int port) {
        this.mHost = host;
        this.mPort = port;
        return this;
    }

    public ClientSocket connectTimeout(int timeout) {
        this.mConnectTimeout = timeout;
        return this;
    }

    public ClientSocket requestTimeout(int timeout) {
        this.mRequestTimeout = timeout;
        return this;
    }

    public ClientSocket addListener(OnSocketStateChangedListener listener) {
        this.mStateListener = listener;
        return this;
    }

    @Override
    public void run() {
        Bootstrap bootstrap = new Bootstrap();
        EventLoopGroup group = new OioEventLoopGroup();
        bootstrap.group(group)
                .channel(OioSocketChannel.class)
                .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, mConnectTimeout)
                .remoteAddress(mHost, mPort)
                .handler(new ClientSocketInitializer(this));
        try {
            // syncUninterruptibly rethrows a failed connect, including one that exceeds
            // CONNECT_TIMEOUT_MILLIS, into the catch below, which reports it through MSG_FAILURE.
            mChannel = bootstrap.connect().syncUninterruptibly().channel();
            mRunning = true;
            mStateListener.onSuccess();
            // mRequestTimeout must be above zero, because scheduleAtFixedRate rejects a zero or
            // negative period; that exception would end the connection as a failure.
            mScheduledExecutorService.scheduleAtFixedRate(checkTimeoutTask, 1000, mRequestTimeout, TimeUnit.MILLISECONDS);
            String request;
            while (mRunning) {
                // The one-second poll lets the loop notice terminal() within about a second, even
                // when no request is queued.
                request = mRequestQueue.poll(1, TimeUnit.SECONDS);
                if (request != null)
                    mChannel.writeAndFlush(request);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (!(e instanceof InterruptedException)) { // 线程被中断时不报告连接失败
                mHandler.sendEmptyMessage(MSG_FAILURE);
            }
        } finally {
            if (mChannel != null) {
                mChannel.close().syncUninterruptibly();
            }
            // shutdownNow interrupts the sweep's sleep and cancels the heartbeat ticks; the drain
            // below holds the same locks the sweep uses.
            mScheduledExecutorService.shutdownNow();
            synchronized (mProcessorLock) {
                // Each pending processor is removed from the request map and from the push map, so
                // the push drain that follows does not time it out a second time.
                for (Iterator<Processor> it = mProcessorMap.values().iterator(); it.hasNext(); ) {
                    Message msg = Message.obtain();
                    msg.what = MSG_TIMEOUT;
                    msg.obj = it.next();
                    mHandler.sendMessage(msg);
                    it.remove();
                    synchronized (mPushedProcessorLock) {
                        mPushedProcessorMap.values().remove(msg.obj);
                    }
                }
            }
            synchronized (mPushedProcessorLock) {
                for (Iterator<Processor> it = mPushedProcessorMap.values().iterator(); it.hasNext(); ) {
                    Message msg = Message.obtain();
                    msg.what = MSG_TIMEOUT;
                    msg.obj = it.next();
                    mHandler.sendMessage(msg);
                    it.remove();
                }
            }
            group.shutdownGracefully();
        }
    }

    /**
     * 启动发送请求的线程
     */
    public void start() {
        // Each call starts a new thread running run(), which reads host, port and timeouts at
        // once, so the builder setters must be called first.
        new Thread(this).start();
    }

    public void heartbeat(final Request req, int time) {
        // Each tick re-sends the same Request through request(), which resets its processor's
        // start time and replaces the entry under its id. The first tick comes after 1 s and later
        // ones every time ms; ticks while mRunning is false send nothing.
        mScheduledExecutorService.scheduleAtFixedRate(() -> {
            if (mRunning)
                request(req);
        }, 1000, time, TimeUnit.MILLISECONDS);
    }

    /**
     * 关闭客户端
     */
    public void terminal() {
        // This only clears the flag; run() sees it at its next poll, then closes the channel and
        // times out any processor still pending.
        mRunning = false;
    }

    /**
     * 判断客户端当前运行状态
     *
     * @return 客户端运行状态
     */
    public boolean isRunning() {
        return mRunning;
    }

    /**
     * 发送数据
     */
    public void request(Request req) {
        Processor prcs = req.mProcessor;
        Preconditions.checkNotNull(req, "invalid request");
        Preconditions.checkNotNull(prcs, "invalid processor");
        try {
            // An mTimeout of zero means the client default applies: after requestTimeout(5000), a
            // processor built without a timeout waits 5 000 ms.
            prcs.mStartTime = System.currentTimeMillis();
            if (prcs.mTimeout == 0) {
                prcs.mTimeout = mRequestTimeout;
            }
            // The processor is registered before queuing, so a quick reply finds it; if put(),
            // which may block while 8 requests are waiting, is interrupted, the sweep times it
            // out. A repeated id replaces the earlier processor without a timeout.
            synchronized (mProcessorLock) {
                mProcessorMap.put(req.mId, prcs);
            }
            mRequestQueue.put(req.mRequest);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求后设置推送监听
     */
    public void requestWithPush(Request req, String id) {
        Processor prcs = req.mProcessor;
        Preconditions.checkNotNull(req, "invalid request");
        Preconditions.checkNotNull(prcs, "invalid processor");
        Preconditions.checkNotNull(id, "invalid id");
        try {
            prcs.mStartTime = System.currentTimeMillis();
            if (prcs.mTimeout == 0) {
                prcs.mTimeout = mRequestTimeout;
            }
            synchronized (mProcessorLock) {
                // The same Processor goes into both maps, under the request id and under the push
                // id, so it can be looked up by either; a timeout from the sweep clears both
                // entries.
                mProcessorMap.put(req.mId, prcs);
            }
            synchronized (mPushedProcessorLock) {
                mPushedProcessorMap.put(id, prcs);
            }
            mRequestQueue.put(req.mRequest);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取请求后的结果回调
     *
     * @return 请求后的结果回调
     */
    public Processor getProcessor(String id) {
        synchronized (mProcessorLock) {
            return mProcessorMap.get(id);
        }
    }

    public void removeProcessor(String id) {
        synchronized (mProcessorLock) {
            mProcessorMap.remove(id);
        }
    }

    // 获取请求后设置的推送监听
    public Processor getPushedProcessor(String id) {
        synchronized (mPushedProcessorLock) {
            return mPushedProcessorMap.get(id);
        }
    }

    public void removePushedProcessor(String id) {
        synchronized (mPushedProcessorLock) {
            mPushedProcessorMap.remove(id);
        }
    }

    /**
     * onSuccess is called directly on the socket thread, while onFailure arrives on the main
     * thread; this class never calls onTerminal.
     */
    public interface OnSocketStateChangedListener {
        void onFailure();

        void onSuccess();

        void onTerminal();
    }
}
