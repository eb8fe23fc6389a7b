package com.welmerex.mediaselector.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The items chosen in the media selector while it is open (in choosing order), shared by the
 * album, the previews and the callers that read the choice back.
 */
public class MediaCache {

	public static final List<MediaItem> tempSelectMedia = new ArrayList<MediaItem>();
}
