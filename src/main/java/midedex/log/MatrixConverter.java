/*
 * Converts between JSON number arrays, float arrays, a 3x3 Projection and a Matrix4, and supplies
 * timestamps in seconds. toIntrinsicMatrix builds on toFloatArray, and a null from toFloatArray is
 * passed on as null. SessionLog uses toMatrixArray when writing photo entries and the other
 * methods when reading them back.
 */
package midedex.log;

import java.math.BigDecimal;
import java.nio.FloatBuffer;

import matrix4.Matrix4;
import projection.Projection;

import org.json.JSONArray;
import org.json.JSONException;

public class MatrixConverter {
    /**
     * Reads exactly arraySize entries. Any missing or non-numeric entry makes the whole result
     * null rather than a partial array; for example, a 9-entry array asked for 16 values returns
     * null when it reaches index 9.
     */
    public float[] toFloatArray(JSONArray doubleArray, int arraySize) {
        float[] floatArray = new float[arraySize];
        for (int i = 0; i < arraySize; i++) {
            try {
                floatArray[i] = (float) doubleArray.getDouble(i);
            } catch (JSONException ex) {
                return null;
            }
        }
        return floatArray;
    }

    public BigDecimal currentTimestamp() {
        // Milliseconds divided by 1000 give seconds with a fractional part, so 1500 ms becomes
        // 1.5.
        return BigDecimal.valueOf((double) System.currentTimeMillis() / 1000.0);
    }

    public Projection toIntrinsicMatrix(JSONArray jsonArray) {
        float[] float33Array = toFloatArray(jsonArray, 9);
        if (float33Array == null) {
            return null;
        }

        Projection intrinsicMatrix = new Projection();

        // Fills the matrix row by row: entries 0-2 go to row 0, 3-5 to row 1 and 6-8 to row 2.
        intrinsicMatrix.rows.get(0).setValue(0, float33Array[0]);
        intrinsicMatrix.rows.get(0).setValue(1, float33Array[1]);
        intrinsicMatrix.rows.get(0).setValue(2, float33Array[2]);

        intrinsicMatrix.rows.get(1).setValue(0, float33Array[3]);
        intrinsicMatrix.rows.get(1).setValue(1, float33Array[4]);
        intrinsicMatrix.rows.get(1).setValue(2, float33Array[5]);

        intrinsicMatrix.rows.get(2).setValue(0, float33Array[6]);
        intrinsicMatrix.rows.get(2).setValue(1, float33Array[7]);
        intrinsicMatrix.rows.get(2).setValue(2, float33Array[8]);
        return intrinsicMatrix;
    }

    @SuppressWarnings("SpellCheckingInspection")
    public float[] toMatrixArray(Matrix4 matrix4) {
        FloatBuffer buffer = FloatBuffer.allocate(16);
        // The transpose is written, so the array holds the transpose of the original matrix;
        // SessionLog.getPhotos transposes again after reading it back.
        matrix4.transpose().writeTo(buffer);
        return buffer.array();
    }
}
