package matrix;

import java.util.List;

/**
 * A matrix stored as a list of rows. Subclasses read entries row index first, then column.
 */
public abstract class BaseMatrix {
    public final List<?> baseRows;

    public BaseMatrix(List<?> rows) {
        this.baseRows = rows;
    }

    public abstract Number get(int row, int column);

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(getClass().getSimpleName()).append('(');
        for (int i = 0; i < baseRows.size(); i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(baseRows.get(i));
        }
        return sb.append(')').toString();
    }
}
