/*
 * Stand-in for vudroid's PdfContext, a native PDF renderer (MuPDF) that cannot run here: opens the
 * document with Apache PDFBox.
 */
package org.vudroid.pdfdroid.codec;

import java.io.File;
import java.io.IOException;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;

public class PdfContext {

	public PDDocument openDocument(String fileName) throws IOException {
		return Loader.loadPDF(new File(fileName));
	}
}
