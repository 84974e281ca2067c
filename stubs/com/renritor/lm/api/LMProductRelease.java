// Stand-in for the licensing library and licence server: it always refuses.
package com.renritor.lm.api;

import java.util.Date;

public record LMProductRelease(String productId, String version, Date releaseDate, String description) {
}
