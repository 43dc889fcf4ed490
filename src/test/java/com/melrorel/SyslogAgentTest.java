/*
 * Checks syslog intake end to end and the message parser on its own. The first test starts a
 * second application, the syslog agent under the 'agent' profile, pointed at this test's server.
 * It sends the agent one UDP datagram from a separate loopback address and one TCP line, runs the
 * agent's submit task by hand, and reads the stored messages back through the server's pages. The
 * second test calls SyslogMessageParser.parse directly on an RFC 3164 line, an RFC 5424 line with
 * structured data, and a line with no priority.
 */
package com.melrorel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrorel.entity.DeviceSyslogInfo;
import com.melrorel.service.SyslogMessageParser;

import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.context.ConfigurableApplicationContext;

class SyslogAgentTest extends ServerTestBase {

    @LocalServerPort
    private int port;

    @Test
    void agentReceivesUdpAndTcpSyslogAndReportsItToTheServer() throws Exception {
        int syslogPort;
        // This is the same free-port method, and the one number is given to the agent for both UDP
        // and TCP.
        try (ServerSocket socket = new ServerSocket(0)) {
            syslogPort = socket.getLocalPort();
        }
        // The resources close in reverse order: TCP socket, UDP socket, then the agent context.
        // The TCP socket connects as it is built, so the agent must already be listening once run
        // returns.
        try (ConfigurableApplicationContext agent = new SpringApplicationBuilder(SyslogAgentApplication.class)
                .profiles("agent").run("--base.serverUrl=http://127.0.0.1:" + port,
                        "--base.sysLogUdpPort=" + syslogPort, "--base.sysLogTcpPort=" + syslogPort);
                DatagramSocket udp = new DatagramSocket(0, InetAddress.getByName("127.0.0.3"));
                Socket tcp = new Socket("127.0.0.1", syslogPort)) {
            byte[] line = "<34>Oct 11 22:14:15 edge1 su: udp <auth> failed".getBytes(StandardCharsets.UTF_8);
            udp.send(new DatagramPacket(line, line.length, InetAddress.getByName("127.0.0.1"), syslogPort));
            OutputStream out = tcp.getOutputStream();
            // This is a newline-terminated RFC 5424 line with priority 165 = facility 20 × 8 +
            // level 5.
            out.write("<165>1 2026-12-25T10:00:00Z core2 app - ID1 - tcp line\n".getBytes(StandardCharsets.UTF_8));
            out.flush();
            // Gives the agent a second to take in both messages before its submit task is run by
            // hand.
            Thread.sleep(1000);
            agent.getBean(ScheduledTask.class).submitSyslogTask();
            String udpPage = "";
            // Polls up to 50 × 100 ms = 5 s until the state list shows an entry marked
            // class="sel".
            for (int i = 0; i < 50 && !udpPage.contains("class=\"sel\""); i++) {
                Thread.sleep(100);
                udpPage = rest.getForObject("/deviceSyslog/stateList?hostname=127.0.0.3", String.class);
            }
            // The leading greedy .* makes this capture the value of the last class="sel" element.
            // If none is present, the whole page is left unchanged and becomes the id.
            String id = udpPage.replaceAll("(?s).*class=\"sel\" value=\"(\\w+)\".*", "$1");
            String view = rest.getForObject("/deviceSyslog/view?hostname=127.0.0.3&id=" + id, String.class);
            // The view escapes the angle brackets, so the assertion looks for &lt;auth&gt;.
            assertTrue(view.contains("su: udp &lt;auth&gt; failed"), view);
            assertTrue(rest.getForObject("/deviceSyslog/list", String.class).contains("127.0.0.1"));
        }
    }

    @Test
    void parserReadsRfc3164Rfc5424AndKeepsMalformedLinesWhole() {
        // The two spaces before 5 are the RFC 3164 padding for single-digit days. 34 / 8 = 4 is
        // the facility and 34 % 8 = 2 is the level. The line carries no year, so only month, day
        // and time are checked.
        DeviceSyslogInfo bsd = SyslogMessageParser.parse("<34>Oct  5 22:14:15 mymachine su: failed", "10.0.0.1");
        assertEquals("4", bsd.getFacility());
        assertEquals("2", bsd.getLevel());
        assertEquals("mymachine", bsd.getHostname());
        assertEquals("su: failed", bsd.getMessage());
        assertTrue(bsd.getLogTime().contains("-10-05 22:14:15"), bsd.getLogTime());

        // 165 / 8 = 20 and 165 % 8 = 5. The second structured-data element holds a quoted ], which
        // must not end it early, so the message starts only after that element.
        DeviceSyslogInfo ietf = SyslogMessageParser.parse(
                "<165>1 2003-10-11T22:14:15.003Z host1 app - ID47 [id@1 a=\"3\"][x@2 b=\"]\"] the message", "10.0.0.1");
        assertEquals("20", ietf.getFacility());
        assertEquals("5", ietf.getLevel());
        assertEquals("host1", ietf.getHostname());
        assertEquals("the message", ietf.getMessage());

        // A line with no priority keeps its whole text as the message and has no level. Its time
        // comes from the 0L argument.
        DeviceSyslogInfo raw = SyslogMessageParser.parse("no priority here", "10.0.0.1", 0L);
        assertEquals("no priority here", raw.getMessage());
        assertNull(raw.getLevel());
        // Epoch 0 shows as 1969-12-31 in zones west of UTC, so both dates are accepted.
        assertTrue(raw.getLogTime().startsWith("1970-01-01") || raw.getLogTime().startsWith("1969-12-31"));
    }
}
