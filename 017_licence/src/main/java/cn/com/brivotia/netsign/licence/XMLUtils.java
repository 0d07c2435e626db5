/*
 * Reads model entries from a licence.xml once, when the class initialises, and answers lookups by
 * name from that in-memory list. The NetSign server path is tried before the CenSign one. Each
 * model element supplies the text of its first two child elements as name and index, and a third
 * as perm. A parse or number failure is printed and stops loading, so the list keeps only the
 * models added before it.
 */
package cn.com.brivotia.netsign.licence;

import java.io.File;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLUtils {
	private static ArrayList<Model> modelList = new ArrayList<Model>(); 
	static {
		String cenSignPath = "/opt/infosec/CenSign/config/sso/licence.xml";
		String netSignPath = "/opt/infosec/NetSignServer52/NetSignServer/config/licence.xml";
		String fileName = "";
		if (new File(netSignPath).exists()) {
			fileName = netSignPath;
		} else if (new File(cenSignPath).exists()) {
			fileName = cenSignPath;
		}
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = null;
		try {
			// 不解析外部实体
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			db = dbf.newDocumentBuilder();
			Document document = db.parse(new File(fileName));
			NodeList models = document.getElementsByTagName("model");
			for (int i = 0; i < models.getLength(); i++) {
				ArrayList<Node> contents = new ArrayList<Node>();
				Node modelNode = models.item(i);
				NodeList modelAttrs = modelNode.getChildNodes();
				for (int j = 0; j < modelAttrs.getLength(); j++) {
					if (modelAttrs.item(j).getNodeType() == Node.ELEMENT_NODE) {
						Node node = modelAttrs.item(j).getFirstChild();
						contents.add(node);
					}
				}
				// Children are taken by position, whatever their tag names: first is name, second
				// is index. Models with fewer than two child elements are skipped.
				if (contents.size() < 2) {
					continue;
				}
				Model model = new Model();
				model.setName(contents.get(0).getNodeValue());
				model.setIndex(Integer.valueOf(contents.get(1).getNodeValue()));
				// perm is read only when there are exactly three child elements; with four or more
				// it stays unset.
				if (contents.size() == 3 && contents.get(2) != null) {
					model.setPerm(Integer.valueOf(contents.get(2).getNodeValue()));
				}
				modelList.add(model);
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the first model whose name matches, or null; later duplicates are never reached.
	 */
	public static Model getModelInfoByName(String name){
		for (Model model : modelList) {
			if (name.equals(model.getName())) {
				return model;
			}
		}
		return null;
	}
	
	/**
	 * Same linear search, returning -1 when no model matches.
	 */
	public static int getModelIndexByName(String name){
		for (Model model : modelList) {
			if (name.equals(model.getName())) {
				return model.getIndex();
			}
		}
		return -1;
	}
}
