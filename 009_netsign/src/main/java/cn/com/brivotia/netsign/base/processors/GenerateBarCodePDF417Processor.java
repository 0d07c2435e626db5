package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.isfwimpl.NetSignProcessor;

import unnamed.Request;
import unnamed.Response;

public class GenerateBarCodePDF417Processor implements NetSignProcessor {

	private ServerChannel channel;

	 
	public GenerateBarCodePDF417Processor(ServerChannel server) {
		throw new Error("Unresolved compilation problems: \n"
				+ "\tThe import cn.com.brivotia.isfw2 cannot be resolved\n"
				+ "\tThe import cn.com.brivotia.isfw2 cannot be resolved\n"
				+ "\tThe hierarchy of the type GenerateBarCodePDF417Processor is inconsistent\n"
				+ "\tResponse cannot be resolved to a type\n"
				+ "\tRequest cannot be resolved to a type\n");
	}

	 
	public GenerateBarCodePDF417Processor() { 
		throw new Error("Unresolved compilation problems: \n"
				+ "\tThe import cn.com.brivotia.isfw2 cannot be resolved\n"
				+ "\tThe import cn.com.brivotia.isfw2 cannot be resolved\n"
				+ "\tThe hierarchy of the type GenerateBarCodePDF417Processor is inconsistent\n"
				+ "\tResponse cannot be resolved to a type\n"
				+ "\tRequest cannot be resolved to a type\n");
	}

	public void setChannel(ServerChannel channel) {
		throw new Error("Unresolved compilation problem: \n");
	}

	 
	public Response process(Request req) {
		throw new Error("Unresolved compilation problems: \n"
				+ "\tResponse cannot be resolved to a type\n"
				+ "\tRequest cannot be resolved to a type\n");
	}
	
	
	
	
}
