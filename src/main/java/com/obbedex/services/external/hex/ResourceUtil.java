package com.obbedex.services.external.hex;

import android.content.Context;

import com.obbedex.services.core.MuMuApiImpl;

public class ResourceUtil {

    /**
     * Looks a resource of the app up by type and name, through the context kept by Api.init. 0 if
     * there is none.
     */
    public static int getId(String type, String name) {
        Context context = MuMuApiImpl.getInstance().getContext();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
