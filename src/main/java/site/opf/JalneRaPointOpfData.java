package site.opf;

import java.util.Arrays;
import java.util.Objects;

import app.opf2.Point;

import com.google.gson.annotations.SerializedName;

/**
 * Data class representing a site localization point in an OPF. This class is used to serialize and
 * deserialize the data to and from JSON.
 *
 * @param globalPoint - the point in the global coordinate system.
 * @param localPoint - the point in the local coordinate system.
 * @param residuals - the residuals of the point
 */
public final class JalneRaPointOpfData {

   /**
    * Leaves every field null.
    */
   public JalneRaPointOpfData() {}

   public JalneRaPointOpfData(
           Point globalPoint,
           Point localPoint,
           Double[] residuals) {

      this.globalPoint = globalPoint;
      this.localPoint = localPoint;
      this.residuals = residuals;
   }

   @SerializedName("global_point")
   public Point globalPoint = null;

   @SerializedName("local_point")
   public Point localPoint = null;

   @SerializedName("residuals")
   public Double[] residuals = null;

   @Override
   public boolean equals(Object o) {
      if (this == o) {
         return true;
      }
      if (!(o instanceof JalneRaPointOpfData)) {
         return false;
      }
      JalneRaPointOpfData other = (JalneRaPointOpfData) o;
      if (!Objects.equals(globalPoint, other.globalPoint)) {
         return false;
      }
      if (!Objects.equals(localPoint, other.localPoint)) {
         return false;
      }
      // Arrays are compared by reference here
      if (!Objects.equals(residuals, other.residuals)) {
         return false;
      }
      return true;
   }

   @Override
   public int hashCode() {
      // Combines as (g * 31 + l) * 31 + r, where a null part counts as 0. For example, hashes 1, 2
      // and 3 give (31 + 2) * 31 + 3 = 1026.
      int result = (globalPoint == null ? 0 : globalPoint.hashCode()) * 31;
      result = (result + (localPoint == null ? 0 : localPoint.hashCode())) * 31;
      // Residuals are hashed by content. Equals compares by reference, and the same array always
      // gives the same content hash, so equal objects still hash alike.
      return result + (residuals != null ? Arrays.hashCode(residuals) : 0);
   }

   @Override
   public String toString() {
      return new StringBuilder("JalneRaPointOpfData(global_point=").append(globalPoint)
              .append(", local_point=").append(localPoint)
              .append(", residuals=").append(Arrays.toString(residuals)).append(')').toString();
   }
}
