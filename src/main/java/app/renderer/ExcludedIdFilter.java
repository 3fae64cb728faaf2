package app.renderer;

import app.scene.SceneNode;
import ii.l_2;

import java.util.List;

import ji.j_2;

public final class ExcludedIdFilter extends j_2 implements l_2 {
    
    public final List<Integer> excludedIds;

    public ExcludedIdFilter(List<Integer> excludedIds) {
        super(1);
        this.excludedIds = excludedIds;
    }

    // Accepts tag nodes whose tag index is not in the excluded list.
    @Override
    public Object p(Object obj) {
        Boolean bool;

        // Any object that is not a SceneNode throws ClassCastException.
        SceneNode sceneNode = (SceneNode) obj;

        if (sceneNode instanceof TagDetectionChildNode) {
            bool = Boolean.valueOf(!excludedIds.contains(Integer.valueOf(((TagDetectionChildNode) sceneNode).tagIndex)));
        } else {
            // Label nodes are matched by labelData.tagIndex. Every other node type returns false
            // and is filtered out.
            bool = sceneNode instanceof TagLabelNode ? Boolean.valueOf(!excludedIds.contains(Integer.valueOf(((TagLabelNode) sceneNode).labelData.tagIndex))) : false;
        }
        return bool;
    }
}
