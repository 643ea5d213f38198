/*
 * Holds the TypeEvaluator that animates path data. Each evaluate call checks that both node lists
 * can morph, then writes the blended nodes into one cached array and returns it.
 */
package androidx.transition

import android.animation.TypeEvaluator
import androidx.core.graphics.PathParser

/**
 * What the facade's animator inflation needs of androidx.vectordrawable's AnimatorInflaterCompat,
 * whose PathDataEvaluator is package-private there.
 */
internal object AnimatorInflaterCompat {

    /**
     * Interpolates between two path data node lists of the same shape (see PathParser.canMorph),
     * reusing one node array for the results.
     */
    class PathDataEvaluator : TypeEvaluator<Array<PathParser.PathDataNode>> {

        /**
         * Every call returns this same array, so a result a caller keeps is overwritten by the
         * next evaluate.
         */
        private var mNodeArray: Array<PathParser.PathDataNode>? = null

        override fun evaluate(
            fraction: Float,
            startPathData: Array<PathParser.PathDataNode>,
            endPathData: Array<PathParser.PathDataNode>
        ): Array<PathParser.PathDataNode> {
            if (!PathParser.canMorph(startPathData, endPathData)) {
                throw IllegalArgumentException("Can't interpolate between two incompatible pathData")
            }
            var nodeArray = mNodeArray
            // A new copy is made on first use, or when the start list no longer has the cache's
            // shape, for example when the evaluator is reused for another path.
            if (nodeArray == null || !PathParser.canMorph(nodeArray, startPathData)) {
                nodeArray = PathParser.deepCopyNodes(startPathData)
                mNodeArray = nodeArray
            }
            for (i in startPathData.indices) {
                // Node i of start and end line up because canMorph passed, and each cached node is
                // set between them at fraction.
                nodeArray!![i].interpolatePathDataNode(startPathData[i], endPathData[i], fraction)
            }
            return nodeArray!!
        }
    }
}
