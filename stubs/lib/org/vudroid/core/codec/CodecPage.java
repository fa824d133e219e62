/*
 * Stand-in for vudroid's CodecPage, a native PDF renderer that cannot run here: Apache PDFBox draws the
 * page, which is handed back as an android Bitmap.
 */
package org.vudroid.core.codec;

import android.graphics.Bitmap;
import android.graphics.RectF;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;

public class CodecPage {

	private final PDDocument document;
	private final int pageIndex;
	private final PDRectangle box;

	public CodecPage(PDDocument document, int pageIndex) {
		this.document = document;
		this.pageIndex = pageIndex;
		this.box = document.getPage(pageIndex).getCropBox();
	}

	public int getWidth() {
		return (int) box.getWidth();
	}

	public int getHeight() {
		return (int) box.getHeight();
	}

	/** the part pageSliceBounds (0..1 of the page) drawn on white, width x height pixels */
	public Bitmap renderBitmap(int width, int height, RectF pageSliceBounds) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.setBackground(Color.WHITE);
		g.fillRect(0, 0, width, height);
		g.scale(width / (box.getWidth() * pageSliceBounds.width()), height / (box.getHeight() * pageSliceBounds.height()));
		g.translate(-pageSliceBounds.left * box.getWidth(), -pageSliceBounds.top * box.getHeight());
		try {
			new PDFRenderer(document).renderPageToGraphics(pageIndex, g);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			g.dispose();
		}
		return Bitmap.createBitmap(image.getRGB(0, 0, width, height, null, 0, width), width, height, Bitmap.Config.ARGB_8888);
	}
}
