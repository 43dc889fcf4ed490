/*
 * Starts the syslog listeners when the bean is initialised, each only if its configured port
 * parses, and stops them on shutdown. Each datagram or line is decoded to text, turned into a
 * DeviceSyslogInfo by SyslogMessageParser and passed to TaskService.saveLog. All of this runs on
 * the Netty event-loop thread that received it. The per-IP charset set is built in init before
 * either listener binds, so the first packets already see it.
 */
package com.melrorel.service;

import com.melrorel.CommonConfig;
import com.melrorel.entity.DeviceSyslogInfo;

import io.netty.bootstrap.Bootstrap;
import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.DatagramPacket;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioDatagramChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.LineBasedFrameDecoder;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 基于Netty的syslog监听服务(UDP + TCP).
 * <p>
 * UDP: 接收标准syslog UDP报文,每个报文即一条完整的syslog.
 * TCP: 接收基于换行分帧的syslog,每帧为一条.
 *
 * 解码策略:syslog报文默认按UTF-8严格解码(失败回退GB18030);
 * gbkIps列出的设备源IP强制按GB18030(GBK超集)解码.
 */
@Service
public class NettySyslogService {

    private static final Logger logger = LoggerFactory.getLogger(NettySyslogService.class);

    /** 换行分帧的最大长度 */
    private static final int TCP_MAX_FRAME_LENGTH = 65536;

    private static final Charset GB18030 = Charset.forName("GB18030");

    /** 强制按GBK解码的源IP集合(精确匹配),由配置base.gbkIps逗号分隔 */
    private volatile Set<String> gbkIpSet = Collections.emptySet();

    @Autowired
    private CommonConfig commonConfig;

    @Autowired
    private TaskService taskService;

    /**
     * Created only once the UDP port parses, and null otherwise; destroy checks for that null.
     */
    private EventLoopGroup udpGroup;

    private EventLoopGroup tcpBossGroup;
    private EventLoopGroup tcpWorkerGroup;

    /**
     * Written by init on the startup thread and read by destroy, possibly from another thread,
     * hence volatile; it stays null when binding never succeeded.
     */
    private volatile Channel udpChannel;
    private volatile Channel tcpChannel;

    @PostConstruct
    public void init() {
        // 解析强制按GBK解码的源IP列表
        gbkIpSet = parseIpSet(commonConfig.getGbkIps());
        if (!gbkIpSet.isEmpty()) {
            logger.info("syslog强制按GBK(GB18030)解码的来源IP: {}", gbkIpSet);
        }

        // UDP and TCP start independently: each method catches its own failure, so a busy UDP port
        // still lets TCP come up.
        initUdp();
        initTcp();
    }

    /**
     * 启动UDP监听(端口配置非法则跳过)
     */
    private void initUdp() {
        // Null for empty, non-numeric or out-of-range input; startup then continues without UDP
        // and only an error is logged.
        Integer port = parsePort(commonConfig.getSysLogUdpPort());
        if (port == null) {
            logger.error("syslog UDP端口配置非法: {}，UDP监听未启动，请检查配置后重启应用",
                    commonConfig.getSysLogUdpPort());
            return;
        }

        udpGroup = new NioEventLoopGroup();
        try {
            Bootstrap bootstrap = new Bootstrap();
            bootstrap.group(udpGroup)
                    .channel(NioDatagramChannel.class)
                    // 接收缓冲区1MB
                    .option(ChannelOption.SO_RCVBUF, 1024 * 1024)
                    .handler(new SyslogUdpHandler());

            String bindIp = commonConfig.getSysLogBindIp();
            // A null or blank bind IP binds the wildcard address (all interfaces); otherwise
            // InetSocketAddress resolves the given host string.
            InetSocketAddress bindAddress = (bindIp == null || bindIp.trim().isEmpty())
                    ? new InetSocketAddress(port)
                    : new InetSocketAddress(bindIp, port);

            // sync() blocks startup until the bind completes and rethrows a bind failure, such as
            // a port already in use; the catch below logs it and shuts the group down.
            udpChannel = bootstrap.bind(bindAddress).sync().channel();
            logger.info("syslog UDP服务启动成功，监听地址: {}:{}", bindIp, port);

            // The listener only logs; nothing reopens the channel after it closes.
            udpChannel.closeFuture().addListener(future -> {
                if (future.isSuccess()) {
                    logger.info("syslog UDP监听已正常关闭");
                } else {
                    logger.error("syslog UDP监听异常关闭", future.cause());
                }
            });
        } catch (Exception e) {
            logger.error("syslog UDP服务启动失败，端口: {}", port, e);
            udpGroup.shutdownGracefully();
        }
    }

    /**
     * 启动TCP监听(端口配置非法则跳过)
     */
    private void initTcp() {
        Integer port = parsePort(commonConfig.getSysLogTcpPort());
        if (port == null) {
            logger.error("syslog TCP端口配置非法: {}，TCP监听未启动，请检查配置后重启应用",
                    commonConfig.getSysLogTcpPort());
            return;
        }

        // One boss thread accepts connections, and the default-sized worker group serves reads on
        // the accepted sockets.
        tcpBossGroup = new NioEventLoopGroup(1);
        tcpWorkerGroup = new NioEventLoopGroup();
        try {
            ServerBootstrap bootstrap = new ServerBootstrap();
            // SO_REUSEADDR lets a restarted process rebind the port while old connections are
            // still in TIME_WAIT. SO_KEEPALIVE on each accepted socket lets the OS detect peers
            // that vanished from idle connections.
            bootstrap.group(tcpBossGroup, tcpWorkerGroup)
                    .channel(NioServerSocketChannel.class)
                    .option(ChannelOption.SO_REUSEADDR, true)
                    .childOption(ChannelOption.SO_KEEPALIVE, true)
                    .childHandler(new ChannelInitializer<SocketChannel>() {
                        @Override
                        protected void initChannel(SocketChannel ch) {
                            // 按换行切分TCP字节流为完整帧
                            ch.pipeline().addLast(
                                    new LineBasedFrameDecoder(TCP_MAX_FRAME_LENGTH));
                            // A fresh handler is added per connection after the frame decoder. The
                            // decoder strips the \n or \r\n delimiter, and a line over 65536 bytes
                            // raises TooLongFrameException, which reaches exceptionCaught and
                            // closes that connection.
                            ch.pipeline().addLast(new SyslogTcpHandler());
                        }
                    });

            String bindIp = commonConfig.getSysLogBindIp();
            InetSocketAddress bindAddress = (bindIp == null || bindIp.trim().isEmpty())
                    ? new InetSocketAddress(port)
                    : new InetSocketAddress(bindIp, port);

            tcpChannel = bootstrap.bind(bindAddress).sync().channel();
            logger.info("syslog TCP服务启动成功，监听地址: {}:{}", bindIp, port);

            tcpChannel.closeFuture().addListener(future -> {
                if (future.isSuccess()) {
                    logger.info("syslog TCP监听已正常关闭");
                } else {
                    logger.error("syslog TCP监听异常关闭", future.cause());
                }
            });
        } catch (Exception e) {
            logger.error("syslog TCP服务启动失败，端口: {}", port, e);
            tcpBossGroup.shutdownGracefully();
            tcpWorkerGroup.shutdownGracefully();
        }
    }

    /**
     * Each channel is closed and waited on, then its groups are shut down in finally, so the
     * threads are released even if the wait is interrupted. An interrupt restores the thread's
     * flag and still goes on to the TCP side.
     */
    @PreDestroy
    public void destroy() {
        try {
            if (udpChannel != null) {
                udpChannel.close().sync();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            logger.warn("关闭syslog UDP channel时被中断", e);
        } finally {
            if (udpGroup != null) {
                udpGroup.shutdownGracefully();
            }
        }

        try {
            if (tcpChannel != null) {
                tcpChannel.close().sync();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            logger.warn("关闭syslog TCP channel时被中断", e);
        } finally {
            if (tcpBossGroup != null) {
                tcpBossGroup.shutdownGracefully();
            }
            if (tcpWorkerGroup != null) {
                tcpWorkerGroup.shutdownGracefully();
            }
        }

        logger.info("syslog监听服务(UDP/TCP)已停止，资源已释放");
    }

    /**
     * 解析端口配置，合法返回端口值，否则返回null
     */
    private Integer parsePort(String portStr) {
        if (portStr == null || portStr.trim().isEmpty()) {
            return null;
        }
        try {
            int port = Integer.parseInt(portStr.trim());
            // 0 through 65535 inclusive pass; input is trimmed first, so " 514 " gives 514, while
            // "514a" or "70000" give null.
            if (port < 0 || port > 65535) {
                return null;
            }
            return port;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * 按来源IP选择解码字符集解码syslog内容.
     * gbkIps命中的设备强制按GB18030解码;其他一律按UTF-8严格解码,
     * UTF-8解码失败(含非法字节)再回退GB18030.
     */
    private String decodeSyslog(ByteBuf buf, String sourceIp) {
        if (sourceIp != null && gbkIpSet.contains(sourceIp)) {
            return buf.toString(GB18030);
        }
        return decodeAuto(buf);
    }

    /**
     * 自动编码检测:先按UTF-8严格解码(遇非法字节即报错),
     * 成功即判定为UTF-8;失败(含非ASCII的GBK等字节)再回退GB18030.
     */
    private static String decodeAuto(ByteBuf buf) {
        // nioBuffer exposes the readable bytes without moving the ByteBuf's reader index, so the
        // GB18030 fallback below still reads the whole message.
        ByteBuffer in = buf.nioBuffer();
        CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT);
        // For UTF-8, maxCharsPerByte is 1.0, so 12 input bytes get room for 12 chars. UTF-8 never
        // yields more chars than bytes, so the decode cannot overflow. Empty input gives capacity
        // 0 and returns "".
        CharBuffer out = CharBuffer.allocate(
                (int) Math.ceil((double) in.remaining() * decoder.maxCharsPerByte()));
        CoderResult result = decoder.decode(in, out, true);
        // Success needs both decode and flush to underflow; with REPORT, any byte sequence that is
        // not valid UTF-8 returns an error result and drops through to GB18030. Pure ASCII always
        // passes here.
        if (result.isUnderflow() && decoder.flush(out).isUnderflow()) {
            // flip limits the buffer to the chars actually written, so toString leaves out the
            // unused capacity.
            out.flip();
            return out.toString();
        }
        return buf.toString(GB18030);
    }

    /**
     * 解析逗号分隔的IP列表为不可变Set,忽略空项(含去重)
     */
    private static Set<String> parseIpSet(String config) {
        if (config == null || config.trim().isEmpty()) {
            return Collections.emptySet();
        }
        Set<String> set = new HashSet<>();
        for (String ip : config.trim().split(",")) {
            String trimmed = ip.trim();
            if (!trimmed.isEmpty()) {
                set.add(trimmed);
            }
        }
        // Read-only, so the set published through the volatile field cannot be changed by readers
        // on event-loop threads.
        return Collections.unmodifiableSet(set);
    }

    /**
     * 处理一条syslog内容(解析入库).UDP/TCP共用.
     */
    private void handleSyslogContent(String content, String sourceIp, long receiveTimeMillis) {
        // Runs on the receiving event-loop thread, so a slow saveLog delays further messages
        // handled by that thread.
        DeviceSyslogInfo deviceSyslog = SyslogMessageParser.parse(content, sourceIp, receiveTimeMillis);
        taskService.saveLog(deviceSyslog);
    }

    /**
     * UDP报文处理器(每个DatagramPacket为完整一条)
     */
    private class SyslogUdpHandler extends SimpleChannelInboundHandler<DatagramPacket> {

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, DatagramPacket packet) {
            // The timestamp is taken before decoding, so decode and parse time are not added to
            // the receive time.
            long receiveTimeMillis = System.currentTimeMillis();
            try {
                // SimpleChannelInboundHandler releases the packet after this method returns, so
                // its content is decoded here. Any exception from decoding, parsing or saving is
                // logged, that datagram is dropped, and the channel keeps receiving.
                String sourceIp = ((InetSocketAddress) packet.sender()).getAddress().getHostAddress();
                String content = decodeSyslog(packet.content(), sourceIp);
                handleSyslogContent(content, sourceIp, receiveTimeMillis);
            } catch (Exception e) {
                logger.error("处理syslog UDP报文异常，来源: {}", packet.sender(), e);
            }
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            logger.error("syslog UDP channel异常", cause);
        }
    }

    /**
     * TCP连接处理器: 底层按换行分帧后逐帧回调,空行忽略.
     */
    private class SyslogTcpHandler extends SimpleChannelInboundHandler<ByteBuf> {

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, ByteBuf frame) {
            long receiveTimeMillis = System.currentTimeMillis();
            try {
                InetSocketAddress remote = (InetSocketAddress) ctx.channel().remoteAddress();
                String sourceIp = remote.getAddress().getHostAddress();
                String line = decodeSyslog(frame, sourceIp);
                // Blank frames, such as the empty line between two consecutive line endings, are
                // skipped here. The UDP path has no such check and passes empty content on to the
                // parser.
                if (line == null || line.trim().isEmpty()) {
                    return;
                }
                handleSyslogContent(line, sourceIp, receiveTimeMillis);
            } catch (Exception e) {
                logger.error("处理syslog TCP报文异常，来源: {}", ctx.channel().remoteAddress(), e);
            }
        }

        @Override
        public void channelActive(ChannelHandlerContext ctx) {
            logger.info("syslog TCP设备已连接: {}", ctx.channel().remoteAddress());
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            logger.info("syslog TCP设备已断开: {}", ctx.channel().remoteAddress());
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            logger.error("syslog TCP连接异常，来源: {}", ctx.channel().remoteAddress(), cause);
            // Only this device connection is closed, and any unframed bytes it held are lost; the
            // server channel keeps accepting new connections.
            ctx.close();
        }
    }
}
