/*
 * Represents a ray as a start point plus a direction: the two-argument constructor sets start from
 * its argument, then sets end and normalizes it, so end holds a unit-length direction rather than
 * a second point. Equality and hashing both use the two vectors.
 */
package geometry;

import java.io.Serializable;

import math.Vector;

public class Ray implements Serializable {
   static Vector t = new Vector();

   public final Vector start;
   public final Vector end;

   public Ray() {
      this.start = new Vector();
      this.end = new Vector();
   }

   @Override
   public boolean equals(Object other) {
      if (other == this) {
         return true;
      } else if (other != null && other.getClass() == this.getClass()) {
         // Reached only when other has exactly this class, so an instance of a subclass never
         // compares equal to a Ray.
         Ray ray = (Ray)other;
         if (!this.end.equals(ray.end)) {
            return false;
         } else {
            return !this.start.equals(ray.start) ? false : true;
         }
      } else {
         return false;
      }
   }

   @Override
   public int hashCode() {
      int prime = 73;
      int result = 1;
      result = prime * result + this.end.hashCode();
      result = prime * result + this.start.hashCode();
      return result;
   }

   @Override
   public String toString() {
      return "ray [" + this.start + ":" + this.end + "]";
   }

   public Ray(Vector start, Vector end) {
      this.start = new Vector();
      this.end = new Vector();
      this.start.set(start);
      this.end.set(end).normalize();
   }
}
