/* Stand-in for the maker's native "tag-detect-lib" (tag detection), which can't be had: it mirrors
 * the JNA structures of app/calrorex/CalroRexLib and detects no tags in any image. */
#include <stddef.h>

/* Field order and types follow the Structure.FieldOrder lists: the ByteBuffer is a pointer to its
 * bytes, each Point is inline in a Tag, the Tag array is a pointer. */
typedef struct { int width; int height; unsigned char *data; } ImageData;
typedef struct { double x, y; } Point;
typedef struct { int id; Point center, bottom_left, bottom_right, top_right, top_left; } Tag;
typedef struct { Tag *array; int size; } ImageArray;

/* Takes the single-channel image and returns the tags found in it: none, as a well-formed empty
 * array (no pointer, size 0). num_threads and tag_family are accepted and unused. */
ImageArray detect(const ImageData *image, int num_threads, const char *tag_family) {
    (void) image;
    (void) num_threads;
    (void) tag_family;
    ImageArray found = {NULL, 0};
    return found;
}
