// Stand-in for the licensing library and licence server: it always refuses.
package com.renritor.lm.api;

public record LMProduct(String getId, String getName) {
}
