/*
 * An empty base type; subclasses supply parse from JsonParsable.
 */
package com.privonor.android.sdk.form.model;

import com.privonor.android.sdk.core.model.JsonParsable;

public abstract class XFormOptions implements JsonParsable {

}
