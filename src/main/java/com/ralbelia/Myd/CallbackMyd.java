/*
 * The receiver of each Link a finder produces; MainActivity and the tests implement it.
 */
package com.ralbelia.Myd;

import com.ralbelia.model.Link;

public interface CallbackMyd {
    void setLink(Link link);
}
