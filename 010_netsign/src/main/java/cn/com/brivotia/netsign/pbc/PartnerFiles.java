/*
 * Reads a GBK partner file into trimmed lines, skipping blank and '#' lines, and logs only when a
 * logger is given.
 */
package cn.com.brivotia.netsign.pbc;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Line reading shared by the partner files.
 */
class PartnerFiles {
	static ArrayList readLines(String file) throws IOException {
		ArrayList lines = new ArrayList();
		BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(file), "GBK"));
		try {
			String line;
			while ((line = r.readLine()) != null) {
				// Trimming first turns whitespace-only lines into blank ones and lets indented '#'
				// lines count as comments.
				line = line.trim();
				if (!line.equals("") && !line.startsWith("#"))
					lines.add(line);
			}
		} finally {
			r.close();
		}
		return lines;
	}

	static void log(Logger logger, String msg) {
		if (logger != null)
			logger.info(msg);
	}
}
