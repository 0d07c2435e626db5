package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.isfwimpl.NetSignProcessor;

import unnamed.Request;
import unnamed.Response;

/**
 * Every constructor and method here throws Error as soon as it runs, so no instance of this
 * processor can be created or used.
 */
public class AddImage2PDFProcessor implements NetSignProcessor {
	private ServerChannel channel;

	public AddImage2PDFProcessor() {
		super();
		throw new Error(
				"Unresolved compilation problems: \n"
						+ "\tThe import cn.com.brivotia.isfw2 cannot be resolved\n"
						+ "\tThe import cn.com.brivotia.isfw2 cannot be resolved\n"
						+ "\tThe hierarchy of the type AddImage2PDFProcessor is inconsistent\n"
						+ "\tResponse cannot be resolved to a type\n"
						+ "\tRequest cannot be resolved to a type\n");
	}

	/**
	 * Throws Error without storing the channel, so the channel field is never assigned.
	 */
	public void setChannel(ServerChannel sc) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public AddImage2PDFProcessor(ServerChannel channel) {
		super();
		throw new Error(
				"Unresolved compilation problems: \n"
						+ "\tThe import cn.com.brivotia.isfw2 cannot be resolved\n"
						+ "\tThe import cn.com.brivotia.isfw2 cannot be resolved\n"
						+ "\tThe hierarchy of the type AddImage2PDFProcessor is inconsistent\n"
						+ "\tResponse cannot be resolved to a type\n"
						+ "\tRequest cannot be resolved to a type\n");
	}

	/**
	 * Throws Error for any request, so no Response is ever returned.
	 */
	public Response process(Request req) {
		throw new Error(
				"Unresolved compilation problems: \n"
						+ "\tResponse cannot be resolved to a type\n"
						+ "\tRequest cannot be resolved to a type\n");
	}
}
