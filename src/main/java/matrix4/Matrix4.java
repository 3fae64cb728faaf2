/*
 * Holds a 4x4 float matrix as a list of four Vec4 rows, with construction, element access,
 * equality, inversion, multiplication, vector transformation, transposition and export to a
 * FloatBuffer or a Matrix3. The computing methods read entries through MatrixUtils.getElement and
 * the ElementProduct, ElementAdd and ElementSubtract helpers and keep intermediate values in local
 * floats. They then fill a newly created result; inverse, multiply and transpose do this through a
 * nested RowWriter chain that writes sixteen entries in row-major order. setDiagonal instead
 * overwrites the receiver in place. The rows list is shared state: the list constructor keeps the
 * caller's list and getRow returns the live row, so writes through either change this matrix.
 */
package matrix4;

import arithmetic.ElementAdd;
import arithmetic.ElementSubtract;
import geometry.ElementProduct;
import app.math.Geometry;
import app.math.MatrixUtils;
import geometry.RowWriter;
import matrix.BaseMatrix;
import matrix3.Matrix3;
import numbers.NumberMath;
import util.Extensions;
import app.vector.Vec4;

import java.nio.FloatBuffer;
import java.util.List;

public final class Matrix4 extends BaseMatrix {

   /**
    * The methods here read rows 0 to 3 and entries 0 to 3 of each, so a list with fewer rows fails
    * in List.get when they run. The same list object is handed to BaseMatrix, and the field is
    * public, so editing or replacing it from outside changes what every method sees.
    */
   public List<Vec4> rows;

   /**
    * Builds the identity by delegating to the scalar constructor with 1. inverse, multiply and
    * transpose start their results from this and then overwrite every entry.
    */
   public Matrix4() {
      this(Integer.valueOf(1));
   }

   /**
    * Puts s on the diagonal and 0 everywhere else, one Vec4 per row; for example, s = 2 gives rows
    * (2,0,0,0), (0,2,0,0), (0,0,2,0), (0,0,0,2).
    */
   public Matrix4(Number s) {
      this(Extensions.listOf(new Vec4[]{new Vec4(s, Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0)), new Vec4(Integer.valueOf(0), s, Integer.valueOf(0), Integer.valueOf(0)), new Vec4(Integer.valueOf(0), Integer.valueOf(0), s, Integer.valueOf(0)), new Vec4(Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0), s)}));
   }

   /**
    * Takes the sixteen entries row by row: x0, y0, z0, w0 form the first Vec4, x1 to w1 the
    * second, and so on, so y2 is the second component of the third row.
    */
   public Matrix4(Number x0, Number y0, Number z0, Number w0, Number x1, Number y1, Number z1, Number w1, Number x2, Number y2, Number z2, Number w2, Number x3, Number y3, Number z3, Number w3) {
      this(Extensions.listOf(new Vec4[]{new Vec4(x0, y0, z0, w0), new Vec4(x1, y1, z1, w1), new Vec4(x2, y2, z2, w2), new Vec4(x3, y3, z3, w3)}));
   }

   /**
    * With column true the array is read column-major: row i takes floats[i], floats[i+4],
    * floats[i+8] and floats[i+12], so entry (r, c) comes from index 4*c + r, e.g. (1, 2) from
    * floats[9]. With column false each row is built by Vec4 from offsets 0, 4, 8 and 12. The
    * column branch reads up to index 15, so a shorter array throws ArrayIndexOutOfBoundsException.
    */
   public Matrix4(float[] floats, boolean column) {
      this(column?Extensions.listOf(new Vec4[]{new Vec4(floats[0], floats[4], floats[8], floats[12]), new Vec4(floats[1], floats[5], floats[9], floats[13]), new Vec4(floats[2], floats[6], floats[10], floats[14]), new Vec4(floats[3], floats[7], floats[11], floats[15])}):Extensions.listOf(new Vec4[]{new Vec4(floats, 0), new Vec4(floats, 4), new Vec4(floats, 8), new Vec4(floats, 12)}));
   }

   /**
    * Keeps the given list itself as rows, so later changes to that list or to its Vec4 objects
    * show up in this matrix.
    */
   public Matrix4(List<Vec4> rows) {
      super(rows);
      this.rows = rows;
   }

   /**
    * The first index picks the row from rows and the second the entry inside it, so get(3, 0)
    * reads the first entry of the last row.
    */
   @Override
   public Number get(int index, int index2) {
      return this.rows.get(index).get(index2);
   }

   /**
    * Same lookup as get, typed as Float because that is what the row's own get returns.
    */
   public Float getFloat(int index, int index2) {
      return this.rows.get(index).get(index2);
   }

   /**
    * A non-Matrix4 argument, null included, fails instanceof and is unequal. Otherwise the sixteen
    * entries are compared as primitive floats in row-major order, stopping at the first mismatch.
    * Because of primitive comparison, a NaN entry never matches, so a matrix holding NaN is
    * unequal to itself, while 0.0 and -0.0 compare equal.
    */
   @Override
   public boolean equals(Object object) {
      if(!(object instanceof Matrix4)) {
         return false;
      } else if(this.getFloat(0, 0).floatValue() != ((Matrix4)object).getFloat(0, 0).floatValue()) {
         return false;
      } else if(this.getFloat(0, 1).floatValue() != ((Matrix4)object).getFloat(0, 1).floatValue()) {
         return false;
      } else if(this.getFloat(0, 2).floatValue() != ((Matrix4)object).getFloat(0, 2).floatValue()) {
         return false;
      } else if(this.getFloat(0, 3).floatValue() != ((Matrix4)object).getFloat(0, 3).floatValue()) {
         return false;
      } else if(this.getFloat(1, 0).floatValue() != ((Matrix4)object).getFloat(1, 0).floatValue()) {
         return false;
      } else if(this.getFloat(1, 1).floatValue() != ((Matrix4)object).getFloat(1, 1).floatValue()) {
         return false;
      } else if(this.getFloat(1, 2).floatValue() != ((Matrix4)object).getFloat(1, 2).floatValue()) {
         return false;
      } else if(this.getFloat(1, 3).floatValue() != ((Matrix4)object).getFloat(1, 3).floatValue()) {
         return false;
      } else if(this.getFloat(2, 0).floatValue() != ((Matrix4)object).getFloat(2, 0).floatValue()) {
         return false;
      } else if(this.getFloat(2, 1).floatValue() != ((Matrix4)object).getFloat(2, 1).floatValue()) {
         return false;
      } else if(this.getFloat(2, 2).floatValue() != ((Matrix4)object).getFloat(2, 2).floatValue()) {
         return false;
      } else if(this.getFloat(2, 3).floatValue() != ((Matrix4)object).getFloat(2, 3).floatValue()) {
         return false;
      } else if(this.getFloat(3, 0).floatValue() != ((Matrix4)object).getFloat(3, 0).floatValue()) {
         return false;
      } else if(this.getFloat(3, 1).floatValue() != ((Matrix4)object).getFloat(3, 1).floatValue()) {
         return false;
      } else if(this.getFloat(3, 2).floatValue() != ((Matrix4)object).getFloat(3, 2).floatValue()) {
         return false;
      } else {
         return this.getFloat(3, 3).floatValue() == ((Matrix4)object).getFloat(3, 3).floatValue();
      }
   }

   /**
    * Returns the live Vec4 held in rows, not a copy; setting entries on it changes this matrix.
    */
   public Vec4 getRow(int index) {
      return this.rows.get(index);
   }

   /**
    * Computes the inverse by cofactors: eighteen 2x2 sub-values from rows 1 to 3, then sixteen
    * signed cofactors built from them. Next a determinant is formed from row 0 and the first
    * cofactor column, and finally each cofactor is scaled by its reciprocal. The result goes into
    * a new Matrix4.
    */
   public final Matrix4 inverse() {
      Matrix4 inv = new Matrix4();
      Geometry geometry = Geometry.INSTANCE;
      // 2x2 sub-determinants used by the cofactors
      float sub00Part = ElementProduct.multiply(this, 3, 3, MatrixUtils.getElement(this, 2, 2));
      // Each subNN comes from a Part line followed by a second call that takes the Part value as
      // input, so the Part must come first. sub00 uses entries (3,3) with (2,2) and then (2,3)
      // with (3,2): the four cells of the block in rows 2 to 3, columns 2 to 3. All eighteen take
      // their row indices from 1, 2 and 3 only.
      float sub00 = ElementSubtract.multiplySubtract(this, 2, 3, MatrixUtils.getElement(this, 3, 2), sub00Part);
      float sub01Part = ElementProduct.multiply(this, 3, 3, MatrixUtils.getElement(this, 1, 2));
      float sub01 = ElementSubtract.multiplySubtract(this, 1, 3, MatrixUtils.getElement(this, 3, 2), sub01Part);
      float sub02Part = ElementProduct.multiply(this, 2, 3, MatrixUtils.getElement(this, 1, 2));
      float sub02 = ElementSubtract.multiplySubtract(this, 1, 3, MatrixUtils.getElement(this, 2, 2), sub02Part);
      float sub03Part = ElementProduct.multiply(this, 3, 3, MatrixUtils.getElement(this, 2, 1));
      float sub03 = ElementSubtract.multiplySubtract(this, 2, 3, MatrixUtils.getElement(this, 3, 1), sub03Part);
      float sub04Part = ElementProduct.multiply(this, 3, 3, MatrixUtils.getElement(this, 1, 1));
      float sub04 = ElementSubtract.multiplySubtract(this, 1, 3, MatrixUtils.getElement(this, 3, 1), sub04Part);
      float sub05Part = ElementProduct.multiply(this, 2, 3, MatrixUtils.getElement(this, 1, 1));
      float sub05 = ElementSubtract.multiplySubtract(this, 1, 3, MatrixUtils.getElement(this, 2, 1), sub05Part);
      float sub06Part = ElementProduct.multiply(this, 3, 2, MatrixUtils.getElement(this, 2, 1));
      float sub06 = ElementSubtract.multiplySubtract(this, 2, 2, MatrixUtils.getElement(this, 3, 1), sub06Part);
      float sub07Part = ElementProduct.multiply(this, 3, 2, MatrixUtils.getElement(this, 1, 1));
      float sub07 = ElementSubtract.multiplySubtract(this, 1, 2, MatrixUtils.getElement(this, 3, 1), sub07Part);
      float sub08Part = ElementProduct.multiply(this, 2, 2, MatrixUtils.getElement(this, 1, 1));
      float sub08 = ElementSubtract.multiplySubtract(this, 1, 2, MatrixUtils.getElement(this, 2, 1), sub08Part);
      float sub09Part = ElementProduct.multiply(this, 3, 3, MatrixUtils.getElement(this, 2, 0));
      float sub09 = ElementSubtract.multiplySubtract(this, 2, 3, MatrixUtils.getElement(this, 3, 0), sub09Part);
      float sub10Part = ElementProduct.multiply(this, 3, 3, MatrixUtils.getElement(this, 1, 0));
      float sub10 = ElementSubtract.multiplySubtract(this, 1, 3, MatrixUtils.getElement(this, 3, 0), sub10Part);
      float sub11Part = ElementProduct.multiply(this, 2, 3, MatrixUtils.getElement(this, 1, 0));
      float sub11 = ElementSubtract.multiplySubtract(this, 1, 3, MatrixUtils.getElement(this, 2, 0), sub11Part);
      float sub12Part = ElementProduct.multiply(this, 3, 2, MatrixUtils.getElement(this, 2, 0));
      float sub12 = ElementSubtract.multiplySubtract(this, 2, 2, MatrixUtils.getElement(this, 3, 0), sub12Part);
      float sub13Part = ElementProduct.multiply(this, 3, 2, MatrixUtils.getElement(this, 1, 0));
      float sub13 = ElementSubtract.multiplySubtract(this, 1, 2, MatrixUtils.getElement(this, 3, 0), sub13Part);
      float sub14Part = ElementProduct.multiply(this, 2, 2, MatrixUtils.getElement(this, 1, 0));
      float sub14 = ElementSubtract.multiplySubtract(this, 1, 2, MatrixUtils.getElement(this, 2, 0), sub14Part);
      float sub15Part = ElementProduct.multiply(this, 3, 1, MatrixUtils.getElement(this, 2, 0));
      float sub15 = ElementSubtract.multiplySubtract(this, 2, 1, MatrixUtils.getElement(this, 3, 0), sub15Part);
      float sub16Part = ElementProduct.multiply(this, 3, 1, MatrixUtils.getElement(this, 1, 0));
      float sub16 = ElementSubtract.multiplySubtract(this, 1, 1, MatrixUtils.getElement(this, 3, 0), sub16Part);
      float sub17Part = ElementProduct.multiply(this, 2, 1, MatrixUtils.getElement(this, 1, 0));
      float sub17 = ElementSubtract.multiplySubtract(this, 1, 1, MatrixUtils.getElement(this, 2, 0), sub17Part);
      // cofactors of the result, before division by the determinant
      float inv00 = ElementAdd.multiplyAdd(this, 1, 3, sub06, ElementSubtract.multiplySubtract(this, 1, 2, sub03, ElementProduct.multiply(this, 1, 1, sub00)));
      // The leading minus follows a checkerboard on row plus column: inv01, inv03, inv10, inv12,
      // inv21, inv23, inv30 and inv32 are negated. inv00, inv10, inv20 and inv30 take their
      // multipliers from row 1, all others from row 0, so that column never depends on row 0,
      // which is what lets the determinant below pair it with row 0.
      float inv01 = -ElementAdd.multiplyAdd(this, 0, 3, sub06, ElementSubtract.multiplySubtract(this, 0, 2, sub03, ElementProduct.multiply(this, 0, 1, sub00)));
      float inv02 = ElementAdd.multiplyAdd(this, 0, 3, sub07, ElementSubtract.multiplySubtract(this, 0, 2, sub04, ElementProduct.multiply(this, 0, 1, sub01)));
      float inv03 = -ElementAdd.multiplyAdd(this, 0, 3, sub08, ElementSubtract.multiplySubtract(this, 0, 2, sub05, ElementProduct.multiply(this, 0, 1, sub02)));
      float inv10 = -ElementAdd.multiplyAdd(this, 1, 3, sub12, ElementSubtract.multiplySubtract(this, 1, 2, sub09, ElementProduct.multiply(this, 1, 0, sub00)));
      float inv11 = ElementAdd.multiplyAdd(this, 0, 3, sub12, ElementSubtract.multiplySubtract(this, 0, 2, sub09, ElementProduct.multiply(this, 0, 0, sub00)));
      float inv12 = -ElementAdd.multiplyAdd(this, 0, 3, sub13, ElementSubtract.multiplySubtract(this, 0, 2, sub10, ElementProduct.multiply(this, 0, 0, sub01)));
      float inv13 = ElementAdd.multiplyAdd(this, 0, 3, sub14, ElementSubtract.multiplySubtract(this, 0, 2, sub11, ElementProduct.multiply(this, 0, 0, sub02)));
      float inv20 = ElementAdd.multiplyAdd(this, 1, 3, sub15, ElementSubtract.multiplySubtract(this, 1, 1, sub09, ElementProduct.multiply(this, 1, 0, sub03)));
      float inv21 = -ElementAdd.multiplyAdd(this, 0, 3, sub15, ElementSubtract.multiplySubtract(this, 0, 1, sub09, ElementProduct.multiply(this, 0, 0, sub03)));
      float inv22 = ElementAdd.multiplyAdd(this, 0, 3, sub16, ElementSubtract.multiplySubtract(this, 0, 1, sub10, ElementProduct.multiply(this, 0, 0, sub04)));
      float inv23 = -ElementAdd.multiplyAdd(this, 0, 3, sub17, ElementSubtract.multiplySubtract(this, 0, 1, sub11, ElementProduct.multiply(this, 0, 0, sub05)));
      float inv30 = -ElementAdd.multiplyAdd(this, 1, 2, sub15, ElementSubtract.multiplySubtract(this, 1, 1, sub12, ElementProduct.multiply(this, 1, 0, sub06)));
      float inv31 = ElementAdd.multiplyAdd(this, 0, 2, sub15, ElementSubtract.multiplySubtract(this, 0, 1, sub12, ElementProduct.multiply(this, 0, 0, sub06)));
      float inv32 = -ElementAdd.multiplyAdd(this, 0, 2, sub16, ElementSubtract.multiplySubtract(this, 0, 1, sub13, ElementProduct.multiply(this, 0, 0, sub07)));
      float inv33 = ElementAdd.multiplyAdd(this, 0, 2, sub17, ElementSubtract.multiplySubtract(this, 0, 1, sub14, ElementProduct.multiply(this, 0, 0, sub08)));
      // Expands the determinant along row 0: entries (0,0), (0,1) and (0,2) are paired with inv00,
      // inv10 and inv20 here, and the next line adds entry (0,3) times inv30.
      float determinantPart = ElementAdd.multiplyAdd(this, 0, 2, inv20, ElementAdd.multiplyAdd(this, 0, 1, inv10, ElementProduct.multiply(this, 0, 0, inv00)));
      // The division is float arithmetic, so a singular matrix throws nothing: a zero determinant
      // makes inverseDeterminant infinite, and each written entry becomes infinite, or NaN where
      // its cofactor is 0. Callers that must detect a non-invertible matrix have to check the
      // result themselves.
      float inverseDeterminant = 1 / (this.getRow(0).get(3) * inv30 + determinantPart);
      // each call stores one scaled entry and returns the row that takes the next one
      RowWriter.write(inv32 * inverseDeterminant,
            RowWriter.write(inv31 * inverseDeterminant,
            RowWriter.write(inv30 * inverseDeterminant,
            RowWriter.write(inv23 * inverseDeterminant,
            RowWriter.write(inv22 * inverseDeterminant,
            RowWriter.write(inv21 * inverseDeterminant,
            RowWriter.write(inv20 * inverseDeterminant,
            RowWriter.write(inv13 * inverseDeterminant,
            RowWriter.write(inv12 * inverseDeterminant,
            RowWriter.write(inv11 * inverseDeterminant,
            RowWriter.write(inv10 * inverseDeterminant,
            RowWriter.write(inv03 * inverseDeterminant, RowWriter.write(inv02 * inverseDeterminant, RowWriter.write(inv01 * inverseDeterminant, RowWriter.write(inv00 * inverseDeterminant, inv.getRow(0), 0, inv, 0), 1, inv, 0), 2, inv, 0),
            3, inv, 1), 0, inv, 1), 1, inv, 1), 2, inv, 1), 3, inv, 2), 0, inv, 2), 1, inv, 2), 2, inv, 2), 3, inv, 3), 0,
            inv, 3), 1, inv, 3), 2, inv, 3).set(3, inv33 * inverseDeterminant);
      // inv began as the identity, but the chain above replaced all sixteen entries. Its innermost
      // call runs first and writes row 0, column 0. Its last argument steps from row r to r + 1
      // only in the call that writes column 3, so entries land in row-major order and the trailing
      // set(3, ...) places inv33. Reordering the nesting would put values in the wrong cells.
      return inv;
   }

   /**
    * Overwrites all sixteen entries in place, d on the diagonal and 0 elsewhere, and returns this
    * for chaining; setDiagonal(1) resets to the identity. Anyone holding a row from getRow sees
    * the change.
    */
   public final Matrix4 setDiagonal(float d) {
      this.rows.get(0).set(0, d);
      this.rows.get(0).set(1, 0.0F);
      this.rows.get(0).set(2, 0.0F);
      this.rows.get(0).set(3, 0.0F);
      this.rows.get(1).set(0, 0.0F);
      this.rows.get(1).set(1, d);
      this.rows.get(1).set(2, 0.0F);
      this.rows.get(1).set(3, 0.0F);
      this.rows.get(2).set(0, 0.0F);
      this.rows.get(2).set(1, 0.0F);
      this.rows.get(2).set(2, d);
      this.rows.get(2).set(3, 0.0F);
      this.rows.get(3).set(0, 0.0F);
      this.rows.get(3).set(1, 0.0F);
      this.rows.get(3).set(2, 0.0F);
      this.rows.get(3).set(3, d);
      return this;
   }

   /**
    * Folds the four row hashes with multiplier 31 in row order: with row hashes h0 to h3 the
    * result is ((h0*31 + h1)*31 + h2)*31 + h3, wrapping on int overflow.
    */
   @Override
   public int hashCode() {
      int result = this.rows.get(0).hashCode();
      result = result * 31 + this.rows.get(1).hashCode();
      result = result * 31 + this.rows.get(2).hashCode();
      result = result * 31 + this.rows.get(3).hashCode();
      return result;
   }

   /**
    * Builds a new matrix whose entry (i, j), held in sumIJ, accumulates four products. Each pairs
    * b's entry (i, k) with this matrix's entry (k, j) for k = 0 to 3, started by ElementProduct
    * and continued by three ElementAdd calls. Each a, b, c value feeds the next step, so the order
    * inside a group matters; the groups are independent.
    */
   public final Matrix4 multiply(Matrix4 b) {
      Matrix4 result = new Matrix4();
      float sum00a = ElementProduct.multiply(b, 0, 0, MatrixUtils.getElement(this, 0, 0));
      float sum00b = ElementAdd.multiplyAdd(b, 0, 1, MatrixUtils.getElement(this, 1, 0), sum00a);
      float sum00c = ElementAdd.multiplyAdd(b, 0, 2, MatrixUtils.getElement(this, 2, 0), sum00b);
      float sum00 = ElementAdd.multiplyAdd(b, 0, 3, MatrixUtils.getElement(this, 3, 0), sum00c);
      float sum01a = ElementProduct.multiply(b, 0, 0, MatrixUtils.getElement(this, 0, 1));
      float sum01b = ElementAdd.multiplyAdd(b, 0, 1, MatrixUtils.getElement(this, 1, 1), sum01a);
      float sum01c = ElementAdd.multiplyAdd(b, 0, 2, MatrixUtils.getElement(this, 2, 1), sum01b);
      float sum01 = ElementAdd.multiplyAdd(b, 0, 3, MatrixUtils.getElement(this, 3, 1), sum01c);
      float sum02a = ElementProduct.multiply(b, 0, 0, MatrixUtils.getElement(this, 0, 2));
      float sum02b = ElementAdd.multiplyAdd(b, 0, 1, MatrixUtils.getElement(this, 1, 2), sum02a);
      float sum02c = ElementAdd.multiplyAdd(b, 0, 2, MatrixUtils.getElement(this, 2, 2), sum02b);
      float sum02 = ElementAdd.multiplyAdd(b, 0, 3, MatrixUtils.getElement(this, 3, 2), sum02c);
      float sum03a = ElementProduct.multiply(b, 0, 0, MatrixUtils.getElement(this, 0, 3));
      float sum03b = ElementAdd.multiplyAdd(b, 0, 1, MatrixUtils.getElement(this, 1, 3), sum03a);
      float sum03c = ElementAdd.multiplyAdd(b, 0, 2, MatrixUtils.getElement(this, 2, 3), sum03b);
      float sum03 = ElementAdd.multiplyAdd(b, 0, 3, MatrixUtils.getElement(this, 3, 3), sum03c);
      float sum10a = ElementProduct.multiply(b, 1, 0, MatrixUtils.getElement(this, 0, 0));
      float sum10b = ElementAdd.multiplyAdd(b, 1, 1, MatrixUtils.getElement(this, 1, 0), sum10a);
      float sum10c = ElementAdd.multiplyAdd(b, 1, 2, MatrixUtils.getElement(this, 2, 0), sum10b);
      float sum10 = ElementAdd.multiplyAdd(b, 1, 3, MatrixUtils.getElement(this, 3, 0), sum10c);
      float sum11a = ElementProduct.multiply(b, 1, 0, MatrixUtils.getElement(this, 0, 1));
      float sum11b = ElementAdd.multiplyAdd(b, 1, 1, MatrixUtils.getElement(this, 1, 1), sum11a);
      float sum11c = ElementAdd.multiplyAdd(b, 1, 2, MatrixUtils.getElement(this, 2, 1), sum11b);
      float sum11 = ElementAdd.multiplyAdd(b, 1, 3, MatrixUtils.getElement(this, 3, 1), sum11c);
      // For example, sum12 pairs b(1,0) with this(0,2), b(1,1) with this(1,2), b(1,2) with
      // this(2,2) and b(1,3) with this(3,2).
      float sum12a = ElementProduct.multiply(b, 1, 0, MatrixUtils.getElement(this, 0, 2));
      float sum12b = ElementAdd.multiplyAdd(b, 1, 1, MatrixUtils.getElement(this, 1, 2), sum12a);
      float sum12c = ElementAdd.multiplyAdd(b, 1, 2, MatrixUtils.getElement(this, 2, 2), sum12b);
      float sum12 = ElementAdd.multiplyAdd(b, 1, 3, MatrixUtils.getElement(this, 3, 2), sum12c);
      float sum13a = ElementProduct.multiply(b, 1, 0, MatrixUtils.getElement(this, 0, 3));
      float sum13b = ElementAdd.multiplyAdd(b, 1, 1, MatrixUtils.getElement(this, 1, 3), sum13a);
      float sum13c = ElementAdd.multiplyAdd(b, 1, 2, MatrixUtils.getElement(this, 2, 3), sum13b);
      float sum13 = ElementAdd.multiplyAdd(b, 1, 3, MatrixUtils.getElement(this, 3, 3), sum13c);
      float sum20a = ElementProduct.multiply(b, 2, 0, MatrixUtils.getElement(this, 0, 0));
      float sum20b = ElementAdd.multiplyAdd(b, 2, 1, MatrixUtils.getElement(this, 1, 0), sum20a);
      float sum20c = ElementAdd.multiplyAdd(b, 2, 2, MatrixUtils.getElement(this, 2, 0), sum20b);
      float sum20 = ElementAdd.multiplyAdd(b, 2, 3, MatrixUtils.getElement(this, 3, 0), sum20c);
      float sum21a = ElementProduct.multiply(b, 2, 0, MatrixUtils.getElement(this, 0, 1));
      float sum21b = ElementAdd.multiplyAdd(b, 2, 1, MatrixUtils.getElement(this, 1, 1), sum21a);
      float sum21c = ElementAdd.multiplyAdd(b, 2, 2, MatrixUtils.getElement(this, 2, 1), sum21b);
      float sum21 = ElementAdd.multiplyAdd(b, 2, 3, MatrixUtils.getElement(this, 3, 1), sum21c);
      float sum22a = ElementProduct.multiply(b, 2, 0, MatrixUtils.getElement(this, 0, 2));
      float sum22b = ElementAdd.multiplyAdd(b, 2, 1, MatrixUtils.getElement(this, 1, 2), sum22a);
      float sum22c = ElementAdd.multiplyAdd(b, 2, 2, MatrixUtils.getElement(this, 2, 2), sum22b);
      float sum22 = ElementAdd.multiplyAdd(b, 2, 3, MatrixUtils.getElement(this, 3, 2), sum22c);
      float sum23a = ElementProduct.multiply(b, 2, 0, MatrixUtils.getElement(this, 0, 3));
      float sum23b = ElementAdd.multiplyAdd(b, 2, 1, MatrixUtils.getElement(this, 1, 3), sum23a);
      float sum23c = ElementAdd.multiplyAdd(b, 2, 2, MatrixUtils.getElement(this, 2, 3), sum23b);
      float sum23 = ElementAdd.multiplyAdd(b, 2, 3, MatrixUtils.getElement(this, 3, 3), sum23c);
      float sum30a = ElementProduct.multiply(b, 3, 0, MatrixUtils.getElement(this, 0, 0));
      float sum30b = ElementAdd.multiplyAdd(b, 3, 1, MatrixUtils.getElement(this, 1, 0), sum30a);
      float sum30c = ElementAdd.multiplyAdd(b, 3, 2, MatrixUtils.getElement(this, 2, 0), sum30b);
      float sum30 = ElementAdd.multiplyAdd(b, 3, 3, MatrixUtils.getElement(this, 3, 0), sum30c);
      float sum31a = ElementProduct.multiply(b, 3, 0, MatrixUtils.getElement(this, 0, 1));
      float sum31b = ElementAdd.multiplyAdd(b, 3, 1, MatrixUtils.getElement(this, 1, 1), sum31a);
      float sum31c = ElementAdd.multiplyAdd(b, 3, 2, MatrixUtils.getElement(this, 2, 1), sum31b);
      float sum31 = ElementAdd.multiplyAdd(b, 3, 3, MatrixUtils.getElement(this, 3, 1), sum31c);
      float sum32a = ElementProduct.multiply(b, 3, 0, MatrixUtils.getElement(this, 0, 2));
      float sum32b = ElementAdd.multiplyAdd(b, 3, 1, MatrixUtils.getElement(this, 1, 2), sum32a);
      float sum32c = ElementAdd.multiplyAdd(b, 3, 2, MatrixUtils.getElement(this, 2, 2), sum32b);
      float sum32 = ElementAdd.multiplyAdd(b, 3, 3, MatrixUtils.getElement(this, 3, 2), sum32c);
      float sum33a = ElementProduct.multiply(b, 3, 0, MatrixUtils.getElement(this, 0, 3));
      float sum33b = ElementAdd.multiplyAdd(b, 3, 1, MatrixUtils.getElement(this, 1, 3), sum33a);
      float sum33c = ElementAdd.multiplyAdd(b, 3, 2, MatrixUtils.getElement(this, 2, 3), sum33b);
      float sum33 = ElementAdd.multiplyAdd(b, 3, 3, MatrixUtils.getElement(this, 3, 3), sum33c);
      // each call stores one entry and returns the row that takes the next one
      RowWriter.write(sum32,
            RowWriter.write(sum31,
            RowWriter.write(sum30,
            RowWriter.write(sum23,
            RowWriter.write(sum22,
            RowWriter.write(sum21,
            RowWriter.write(sum20,
            RowWriter.write(sum13,
            RowWriter.write(sum12,
            RowWriter.write(sum11,
            RowWriter.write(sum10,
            RowWriter.write(sum03, RowWriter.write(sum02, RowWriter.write(sum01, RowWriter.write(sum00, result.getRow(0), 0, result, 0), 1, result, 0), 2, result, 0), 3, result, 1), 0, result, 1),
            1, result, 1), 2, result, 1), 3, result, 2), 0, result, 2), 1, result, 2), 2, result, 2), 3, result, 3), 0, result, 3), 1, result, 3), 2,
            result, 3).set(3, sum33);
      // result also started as the identity, but the chain above writes all sixteen sums into it
      // in row-major order, ending with set(3, sum33), so its initial values never show through.
      return result;
   }

   /**
    * Returns a new Vec4 whose component j pairs v4's x, y, z and w with entries (0, j), (1, j),
    * (2, j) and (3, j), that is, with column j of the stored rows, accumulated in that order. For
    * example, component 1 uses m01, m11, m21 and m31.
    */
   public final Vec4 transform(Vec4 v4) {
      Vec4 vec4 = new Vec4(0, 0, 0, 0);
      float m00 = MatrixUtils.getElement(this, 0, 0);
      // Only the first term of each component uses a direct float multiply, so x is unboxed here
      // and a null x throws NullPointerException; the y, z and w terms go through
      // NumberMath.multiplyAdd with the running sum.
      float sum0a = v4.x.floatValue() * m00;
      float m10 = MatrixUtils.getElement(this, 1, 0);
      float sum0b = NumberMath.multiplyAdd(v4.y, m10, sum0a);
      float m20 = MatrixUtils.getElement(this, 2, 0);
      float sum0c = NumberMath.multiplyAdd(v4.z, m20, sum0b);
      float m30 = MatrixUtils.getElement(this, 3, 0);
      float sum0 = NumberMath.multiplyAdd(v4.w, m30, sum0c);
      float m01 = MatrixUtils.getElement(this, 0, 1);
      float sum1a = v4.x.floatValue() * m01;
      float m11 = MatrixUtils.getElement(this, 1, 1);
      float sum1b = NumberMath.multiplyAdd(v4.y, m11, sum1a);
      float m21 = MatrixUtils.getElement(this, 2, 1);
      float sum1c = NumberMath.multiplyAdd(v4.z, m21, sum1b);
      float m31 = MatrixUtils.getElement(this, 3, 1);
      float sum1 = NumberMath.multiplyAdd(v4.w, m31, sum1c);
      float m02 = MatrixUtils.getElement(this, 0, 2);
      float sum2a = v4.x.floatValue() * m02;
      float m12 = MatrixUtils.getElement(this, 1, 2);
      float sum2b = NumberMath.multiplyAdd(v4.y, m12, sum2a);
      float m22 = MatrixUtils.getElement(this, 2, 2);
      float sum2c = NumberMath.multiplyAdd(v4.z, m22, sum2b);
      float m32 = MatrixUtils.getElement(this, 3, 2);
      float sum2 = NumberMath.multiplyAdd(v4.w, m32, sum2c);
      float m03 = MatrixUtils.getElement(this, 0, 3);
      float sum3a = v4.x.floatValue() * m03;
      float m13 = MatrixUtils.getElement(this, 1, 3);
      float sum3b = NumberMath.multiplyAdd(v4.y, m13, sum3a);
      float m23 = MatrixUtils.getElement(this, 2, 3);
      float sum3c = NumberMath.multiplyAdd(v4.z, m23, sum3b);
      float m33 = MatrixUtils.getElement(this, 3, 3);
      float sum3 = NumberMath.multiplyAdd(v4.w, m33, sum3c);
      // These four assignments replace the zeros given to the constructor; each float sum is
      // autoboxed as a Float.
      vec4.x = sum0;
      vec4.y = sum1;
      vec4.z = sum2;
      vec4.w = sum3;
      return vec4;
   }

   /**
    * Writes entry (r, c) at index 4*r + c, so row 0 fills indices 0 to 3 and row 3 fills 12 to 15;
    * for example, (2, 1) goes to index 9. Returns the same buffer. Reading these sixteen values
    * back through the float[] constructor with column true yields the transpose, since that branch
    * takes (r, c) from index 4*c + r.
    */
   public final FloatBuffer writeTo(FloatBuffer dfb) {
      Extensions.put(dfb, 0, this.rows.get(0).get(0));
      Extensions.put(dfb, 1, this.rows.get(0).get(1));
      Extensions.put(dfb, 2, this.rows.get(0).get(2));
      Extensions.put(dfb, 3, this.rows.get(0).get(3));
      Extensions.put(dfb, 4, this.rows.get(1).get(0));
      Extensions.put(dfb, 5, this.rows.get(1).get(1));
      Extensions.put(dfb, 6, this.rows.get(1).get(2));
      Extensions.put(dfb, 7, this.rows.get(1).get(3));
      Extensions.put(dfb, 8, this.rows.get(2).get(0));
      Extensions.put(dfb, 9, this.rows.get(2).get(1));
      Extensions.put(dfb, 10, this.rows.get(2).get(2));
      Extensions.put(dfb, 11, this.rows.get(2).get(3));
      Extensions.put(dfb, 12, this.rows.get(3).get(0));
      Extensions.put(dfb, 13, this.rows.get(3).get(1));
      Extensions.put(dfb, 14, this.rows.get(3).get(2));
      Extensions.put(dfb, 15, this.rows.get(3).get(3));
      return dfb;
   }

   /**
    * Copies the upper-left block (rows 0 to 2, entries 0 to 2) row by row into a new Matrix3
    * through Geometry.setMatrix3; row 3 and entry 3 of each row are dropped.
    */
   public final Matrix3 toMatrix3() {
      Geometry geometry = Geometry.INSTANCE;
      Matrix3 mat = new Matrix3();
      geometry.setMatrix3(MatrixUtils.getElement(this, 0, 0), MatrixUtils.getElement(this, 0, 1), MatrixUtils.getElement(this, 0, 2), MatrixUtils.getElement(this, 1, 0), MatrixUtils.getElement(this, 1, 1), MatrixUtils.getElement(this, 1, 2), MatrixUtils.getElement(this, 2, 0), MatrixUtils.getElement(this, 2, 1), MatrixUtils.getElement(this, 2, 2), mat);
      return mat;
   }

   /**
    * Returns a new matrix with tmp(r, c) = this(c, r). Each local mRC holds getElement(this, R,
    * C). The chain writes m00, m10, m20 and m30 into row 0, m01 to m31 into row 1, and so on,
    * ending with set(3, m33), so m10 lands at (0, 1).
    */
   public final Matrix4 transpose() {
      Matrix4 tmp = new Matrix4();
      Geometry geometry = Geometry.INSTANCE;
      float m00 = MatrixUtils.getElement(this, 0, 0);
      float m10 = MatrixUtils.getElement(this, 1, 0);
      float m20 = MatrixUtils.getElement(this, 2, 0);
      float m30 = MatrixUtils.getElement(this, 3, 0);
      float m01 = MatrixUtils.getElement(this, 0, 1);
      float m11 = MatrixUtils.getElement(this, 1, 1);
      float m21 = MatrixUtils.getElement(this, 2, 1);
      float m31 = MatrixUtils.getElement(this, 3, 1);
      float m02 = MatrixUtils.getElement(this, 0, 2);
      float m12 = MatrixUtils.getElement(this, 1, 2);
      float m22 = MatrixUtils.getElement(this, 2, 2);
      float m32 = MatrixUtils.getElement(this, 3, 2);
      float m03 = MatrixUtils.getElement(this, 0, 3);
      float m13 = MatrixUtils.getElement(this, 1, 3);
      float m23 = MatrixUtils.getElement(this, 2, 3);
      float m33 = MatrixUtils.getElement(this, 3, 3);
      // each call stores one entry and returns the row that takes the next one
      RowWriter.write(m23,
            RowWriter.write(m13,
            RowWriter.write(m03,
            RowWriter.write(m32,
            RowWriter.write(m22,
            RowWriter.write(m12,
            RowWriter.write(m02,
            RowWriter.write(m31,
            RowWriter.write(m21,
            RowWriter.write(m11,
            RowWriter.write(m01, RowWriter.write(m30, RowWriter.write(m20, RowWriter.write(m10, RowWriter.write(m00, tmp.getRow(0), 0, tmp, 0), 1, tmp, 0), 2, tmp, 0), 3, tmp, 1),
            0, tmp, 1), 1, tmp, 1), 2, tmp, 1), 3, tmp, 2), 0, tmp, 2), 1, tmp, 2), 2, tmp, 2), 3, tmp, 3), 0, tmp, 3), 1,
            tmp, 3), 2, tmp, 3).set(3, m33);
      return tmp;
   }

   /**
    * Returns entry 0 of row 1 as a primitive float, reading rows directly rather than through
    * MatrixUtils; a null entry throws NullPointerException on unboxing.
    */
   public final float getM10() {
      return this.rows.get(1).get(0).floatValue();
   }

   public final float getM21() {
      return this.rows.get(2).get(1).floatValue();
   }

   public final float getM30() {
      return this.rows.get(3).get(0).floatValue();
   }

   public final float getM31() {
      return this.rows.get(3).get(1).floatValue();
   }

   public final float getM32() {
      return this.rows.get(3).get(2).floatValue();
   }

   /**
    * Delegates unchanged to BaseMatrix, which was given the same rows list.
    */
   @Override
   public String toString() {
      return super.toString();
   }
}
