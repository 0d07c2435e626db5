/*
 * Starts the in-process server through TestServer and talks to its two ports over plain sockets.
 * The service port uses MultiCommunicator framing and the admin port uses ObjectCommunicator. Each
 * test builds a request naming a processor, sends it and checks the reply's result code, where
 * zero or more counts as success. sendObject writes the object-protocol frame by hand so a test
 * can send objects the communicators would not.
 */
package cn.com.brivotia.netsign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.com.brivotia.netsign.base.AdminMessage;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.config.SystemInfo;
import cn.com.brivotia.netsign.communication.ObjectCommunicator;
import cn.com.brivotia.netsign.communication.multiple.MultiCommunicator;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.junit.jupiter.api.Test;

/**
 * Starts the server in-process from a copy of the shipped home, sends a heartbeat to the service port
 * and asks the admin port for the system info.
 */
class NetSignServerTest {

	@Test
	void startsAndServesBothPorts() throws Exception {
		String started = TestServer.start();
		// The startup text is also the failure message, so a failed start shows what the server
		// reported.
		assertTrue(started.contains("Both channels initialized. Ports: NetSign(1), Admin(1)"), started);

		NSMessage heartbeat = new NSMessage();
		heartbeat.setType("REQUEST");
		heartbeat.setProcessor("HeartbeatProcessor");
		try (Socket s = connect(TestServer.servicePort())) {
			MultiCommunicator comm = new MultiCommunicator(s);
			comm.send(heartbeat);
			NSMessage res = (NSMessage) comm.recv();
			assertTrue(res.getResult() >= 0, res.getResult() + " " + res.getErrMsg());
		}

		AdminMessage info = new AdminMessage();
		info.setType("REQUEST");
		info.setProcessor("GetSystemInfoProcessor");
		try (Socket s = connect(TestServer.adminPort())) {
			ObjectCommunicator comm = new ObjectCommunicator(s);
			comm.send(info);
			AdminMessage res = (AdminMessage) comm.recv();
			assertTrue(res.getResult() >= 0, res.getResult() + " " + res.getErrMsg());
			// The reply content is a SystemInfo whose status map is keyed by service name; the
			// shipped "NetSign" service must be running.
			assertEquals("running", ((SystemInfo) res.getContent()).getServerStatusMap().get("NetSign"));
		}
	}

	@Test
	void unknownProcessorGetsLookupError() throws Exception {
		TestServer.start();
		NSMessage req = new NSMessage();
		req.setType("REQUEST");
		req.setProcessor("NoSuchProcessor");
		try (Socket s = connect(TestServer.servicePort())) {
			MultiCommunicator comm = new MultiCommunicator(s);
			comm.send(req);
			// A processor name that resolves to nothing is answered with -100002 rather than a
			// closed connection.
			assertEquals(-100002, ((NSMessage) comm.recv()).getResult());
		}
	}

	@Test
	void objectProtocolReadsMessagesAndRefusesOtherObjects() throws Exception {
		TestServer.start();
		NSMessage heartbeat = new NSMessage();
		heartbeat.setType("REQUEST");
		heartbeat.setProcessor("HeartbeatProcessor");
		try (Socket s = connect(TestServer.servicePort())) {
			MultiCommunicator comm = new MultiCommunicator(s);
			sendObject(s, heartbeat); // flag 0: the object protocol, answered the same way
			assertTrue(((NSMessage) comm.recv()).getResult() >= 0);
			// A File serializes fine but is not a message, so the server drops the connection and
			// the following recv reads end of stream.
			sendObject(s, new File("x"));
			assertThrows(IOException.class, comm::recv); // refused while read: the server closes
		}
	}

	private static void sendObject(Socket s, Object o) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream oos = new ObjectOutputStream(bytes)) {
			oos.writeObject(o);
		}
		DataOutputStream out = new DataOutputStream(s.getOutputStream());
		// Frame layout: flag byte 0, a four-byte big-endian length, then the serialized bytes.
		out.writeByte(0);
		out.writeInt(bytes.size());
		out.write(bytes.toByteArray());
		out.flush();
	}

	private static Socket connect(int port) throws Exception {
		Socket s = new Socket();
		// A five-second connect timeout and a 30-second read timeout make a silent server fail the
		// test instead of hanging it.
		s.connect(new InetSocketAddress("127.0.0.1", port), 5000);
		s.setSoTimeout(30000);
		return s;
	}
}
