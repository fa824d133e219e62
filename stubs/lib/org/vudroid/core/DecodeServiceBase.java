/*
 * Stand-in for vudroid's DecodeServiceBase, a native PDF renderer that cannot run here: the pages of a
 * document opened by PdfContext (Apache PDFBox).
 */
package org.vudroid.core;

import android.net.Uri;

import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.vudroid.core.codec.CodecPage;
import org.vudroid.pdfdroid.codec.PdfContext;

public class DecodeServiceBase {

	private final PdfContext codecContext;
	private PDDocument document;

	public DecodeServiceBase(PdfContext codecContext) {
		this.codecContext = codecContext;
	}

	public void open(Uri fileUri) {
		try {
			document = codecContext.openDocument(fileUri.getPath());
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public CodecPage getPage(int pageIndex) {
		return new CodecPage(document, pageIndex);
	}

	public int getPageCount() {
		return document.getNumberOfPages();
	}
}
