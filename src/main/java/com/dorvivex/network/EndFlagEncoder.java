package com.dorvivex.network;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;
import io.netty.util.CharsetUtil;

/**
 * Writes each request as UTF-8 followed by the line end that the receiving side splits lines on.
 */
public class EndFlagEncoder extends MessageToByteEncoder<String> {
    @Override
    protected void encode(ChannelHandlerContext ctx, String msg, ByteBuf out) {
        out.writeBytes((msg + "\n").getBytes(CharsetUtil.UTF_8));
    }
}
