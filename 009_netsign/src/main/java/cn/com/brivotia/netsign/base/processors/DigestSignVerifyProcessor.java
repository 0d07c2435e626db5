package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.isfwimpl.NetSignProcessor;

import java.security.cert.X509Certificate;

import unnamed.Request;
import unnamed.Response;

public class DigestSignVerifyProcessor implements NetSignProcessor {
	
	private ServerChannel channel;

	public DigestSignVerifyProcessor() {
		throw new Error("Unresolved compilation problems: \n"
				+ "\tThe import cn.com.brivotia.isfw2 cannot be resolved\n"
				+ "\tThe import cn.com.brivotia.isfw2 cannot be resolved\n"
				+ "\tThe hierarchy of the type DigestSignVerifyProcessor is inconsistent\n"
				+ "\tResponse cannot be resolved to a type\n"
				+ "\tRequest cannot be resolved to a type\n");
	}

	public DigestSignVerifyProcessor(ServerChannel server) {
		throw new Error("Unresolved compilation problems: \n"
				+ "\tThe import cn.com.brivotia.isfw2 cannot be resolved\n"
				+ "\tThe import cn.com.brivotia.isfw2 cannot be resolved\n"
				+ "\tThe hierarchy of the type DigestSignVerifyProcessor is inconsistent\n"
				+ "\tResponse cannot be resolved to a type\n"
				+ "\tRequest cannot be resolved to a type\n");
	}

	public Response process(Request req) {
		throw new Error("Unresolved compilation problems: \n"
				+ "\tResponse cannot be resolved to a type\n"
				+ "\tRequest cannot be resolved to a type\n");
	}

	public void setChannel(ServerChannel channel) {
		 
		throw new Error("Unresolved compilation problem: \n");
	}

	private void printbytearray(String s, byte[] res) { 
		throw new Error("Unresolved compilation problem: \n");
	}

	private void setResponse(NSMessageOpt msg, X509Certificate cert) { 
		throw new Error("Unresolved compilation problem: \n");
	}
	
	private boolean verify(byte[] data,byte[] value) {
		 
		throw new Error("Unresolved compilation problem: \n");
	}
	
	private void setNoCertError(AbstractMessage msg) { 
		throw new Error("Unresolved compilation problem: \n");
	}
	
	
	
}
