package app.renderer;

import app.scene.SceneNode;
import kotlin.jvm.functions.Function1;

import java.util.List;

import kotlin.jvm.internal.Lambda;

public final class ExcludedIdFilter extends Lambda implements Function1 {
    
    public final List<Integer> excludedIds;

    public ExcludedIdFilter(List<Integer> excludedIds) {
        super(1);
        this.excludedIds = excludedIds;
    }

    // Accepts tag nodes whose tag index is not in the excluded list.
    @Override
    public Object invoke(Object obj) {
        Boolean bool;

        // Any object that is not a SceneNode throws ClassCastException.
        SceneNode sceneNode = (SceneNode) obj;

        if (sceneNode instanceof TagDetectionChildNode) {
            bool = Boolean.valueOf(!excludedIds.contains(Integer.valueOf(((TagDetectionChildNode) sceneNode).tagIndex)));
        } else {
            // Label nodes are matched by labelData.labelId. Every other node type returns false
            // and is filtered out.
            bool = sceneNode instanceof TagLabelNode ? Boolean.valueOf(!excludedIds.contains(Integer.valueOf(((TagLabelNode) sceneNode).labelData.labelId))) : false;
        }
        return bool;
    }
}
