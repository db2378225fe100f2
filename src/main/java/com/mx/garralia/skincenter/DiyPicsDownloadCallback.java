package com.mx.garralia.skincenter;

import com.mx.braretro.TaskExecutor;
import com.mx.braretro.resource.AbstractXmlHandler;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the recommended picture list, &lt;item name="" url="" thumbnailurl=""/&gt; elements, into
 * diyskin rows (one per url), then starts the task that fetches their thumbnails.
 */
final class DiyPicsDownloadCallback extends AbstractXmlHandler {

	private DiySkinView diyView;

	DiyPicsDownloadCallback(DiySkinView dsv) {
		diyView = dsv;
	}

	@Override
	public final void onEvent(XmlPullParser parser, int eventType) {
		if (eventType != XmlPullParser.START_TAG || !"item".equals(parser.getName())) {
			return;
		}
		String url = parser.getAttributeValue(null, "url");
		// A url already stored is skipped, so reading the list again adds no duplicate rows. Items
		// without a url are ignored, while the name and thumbnail url may be null.
		if (url != null && DiySkinDao.findByUrl(url) == null) {
			DiySkinDao.insert(parser.getAttributeValue(null, "name"), null, null, url,
					parser.getAttributeValue(null, "thumbnailurl"), DiySkinItem.SOURCE_RECOMMEND,
					false, DiySkinItem.STATE_NONE);
		}
	}

	@Override
	public final void parse(XmlPullParser parser) {
		super.parse(parser);
		// The task is queued only after the whole list is parsed, so it sees every new row.
		TaskExecutor.getInstance().submit(new DiyPicsLoadTask(diyView));
	}
}
