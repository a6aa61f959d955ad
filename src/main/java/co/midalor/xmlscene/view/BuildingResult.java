package co.midalor.xmlscene.view;

import android.view.View;

/**
 * A view together with the builder that built it.
 */
public class BuildingResult {
    public Object builder;
    public View view;

    public BuildingResult(Object builder, View view) {
        this.builder = builder;
        this.view = view;
    }
}
