package com.ralbelia.mvt;

import com.ralbelia.model.Link;

public interface CallbackMvt {
    public void setLink(Link link);
}
