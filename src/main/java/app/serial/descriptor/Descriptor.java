/*
 * Describes the shape of a serializable type: its serial name, kind, element count, annotations,
 * nullability and inline flag. Each element is looked up by position for its name, optionality,
 * descriptor and annotations, and getElementIndex maps a name back to a position.
 * DescriptorDefaults returns p_2.i() for element annotations and false for both nullable and
 * inline.
 */
package app.serial.descriptor;

import java.lang.annotation.Annotation;
import java.util.List;

import kotlin.collections.p_2;

public interface Descriptor {
    String getSerialName();

    SerialKind getKind();

    int getElementsCount();

    List<Annotation> getAnnotations();

    boolean isElementOptional(int index);

    String getElementName(int index);

    int getElementIndex(String str);

    Descriptor getElementDescriptor(int index);

    List<Annotation> getElementAnnotations(int index);

    boolean isInline();

    boolean isNullable();

    public static final class DescriptorDefaults {
        public static List<Annotation> getElementAnnotationsDefault(Descriptor descriptor) {
            return p_2.i();
        }

        public static boolean isNullableDefault(Descriptor descriptor) {
            return false;
        }

        public static boolean isInlineDefault(Descriptor descriptor) {
            return false;
        }
    }
}
