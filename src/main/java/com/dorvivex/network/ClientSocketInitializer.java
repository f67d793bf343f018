/*
 * Builds the pipeline for each client channel: SSL when the client's mSSL is set, then line
 * framing up to 8192 bytes, string decoding, the end-flag encoder and the reply handler, which
 * receives the ClientSocket. Incoming bytes pass through these stages in that order. Strings
 * written by ClientSocket go back out through EndFlagEncoder and then through SSL.
 */
package com.dorvivex.network;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.DelimiterBasedFrameDecoder;
import io.netty.handler.codec.Delimiters;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.ssl.SslHandler;

import javax.net.ssl.SSLEngine;

public class ClientSocketInitializer extends ChannelInitializer<SocketChannel> {
    private ClientSocket mClient;
    private SSLEngine mSSLEngine;

    public ClientSocketInitializer(ClientSocket client) {
        this.mClient = client;
        // The engine is created once per initializer, and run() builds a new initializer for each
        // connect, so every connection gets its own engine.
        mSSLEngine = SslContextFactory.getClientContext().createSSLEngine();
        mSSLEngine.setUseClientMode(true);
    }

    @Override
    protected void initChannel(SocketChannel ch) throws Exception {
        ChannelPipeline pipeline = ch.pipeline();
        if (mClient.mSSL) { // SSL Handler
            pipeline.addLast(new SslHandler(mSSLEngine));
        }
        pipeline.addLast(new DelimiterBasedFrameDecoder(8192, Delimiters.lineDelimiter()));
        pipeline.addLast(new StringDecoder());
        pipeline.addLast(new EndFlagEncoder()); // 添加结束标记
        pipeline.addLast(new ResponseOrPushHandler(mClient));
    }
}
