package co.midalor.xmlscene.view.layout;

import android.view.View;

import co.midalor.xmlscene.view.BuildingResult;

import java.util.List;

/**
 * Lays out the children built for a view.
 */
public interface IViewLayoutStrategy {
    void apply(View view, List<BuildingResult> children);
}
