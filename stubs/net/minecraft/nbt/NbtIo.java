// Stand-in for Minecraft's NbtIo: writes a tag tree as NBT bytes and reads it back.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class NbtIo {
    private NbtIo() {}

    public static void writeAnyTag(Tag tag, DataOutput out) throws IOException {
        out.writeByte(tag.getId());
        tag.write(out);
    }

    /** Reads a tag written by writeAnyTag; an end tag reads as null. */
    public static Tag readAnyTag(DataInput in) throws IOException {
        // Takes no NbtAccounter, so nothing limits size or depth, and the end case yields null
        // where the game returns EndTag.INSTANCE.
        return read(in.readByte(), in);
    }

    static Tag read(byte id, DataInput in) throws IOException {
        switch (id) {
            case Tag.TAG_END: return null;
            case Tag.TAG_BYTE: return new ByteTag(in.readByte());
            case Tag.TAG_INT: return new IntTag(in.readInt());
            case Tag.TAG_LONG: return new LongTag(in.readLong());
            case Tag.TAG_FLOAT: return new FloatTag(in.readFloat());
            case Tag.TAG_DOUBLE: return new DoubleTag(in.readDouble());
            case Tag.TAG_STRING: return new StringTag(in.readUTF());
            case Tag.TAG_INT_ARRAY: {
                int[] data = new int[in.readInt()];
                for (int k = 0; k < data.length; k++) data[k] = in.readInt();
                return new IntArrayTag(data);
            }
            case Tag.TAG_LONG_ARRAY: {
                long[] data = new long[in.readInt()];
                for (int k = 0; k < data.length; k++) data[k] = in.readLong();
                return new LongArrayTag(data);
            }
            case Tag.TAG_LIST: {
                byte type = in.readByte();
                ListTag list = new ListTag();
                for (int k = in.readInt(); k > 0; k--) list.add(read(type, in));
                return list;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag tag = new CompoundTag();
                for (byte t = in.readByte(); t != Tag.TAG_END; t = in.readByte()) {
                    String key = in.readUTF();
                    tag.put(key, read(t, in));
                }
                return tag;
            }
            // Short and byte-array tags, which the game reads, land here as unknown.
            default: throw new IOException("unknown tag type " + id);
        }
    }
}
