/*
 * Holds one typed intent extra (a name, a type tag and a value) and moves it between three forms:
 * a JSON object read by the JsonReader constructor, a Parcel written by writeToParcel and read
 * back by the Parcel constructor, and a real extra placed on an Intent by putInto. Scalars live in
 * value. Array and list types live in values, and value points at the same Object[]. JSON numbers
 * arrive as Double, so putInto narrows each element to the declared type through fillArray and
 * asType before unboxing into a primitive array. A null type, from a missing or unknown name,
 * makes every path stop after the name.
 */
package co.brivalix.vast.intent;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

public class ExtraValue  implements Parcelable {
    /**
     * The constant names double as the wire format: writeToParcel writes String.valueOf(type) and
     * both constructors read it back through fromName, so renaming a constant changes what parcels
     * and JSON must contain.
     */
    public enum ExtraType {
        DoubleArray,
        IntArray,
        FloatArray,
        ByteArray,
        LongArray,
        BooleanArray,
        ShortArray,
        StringArray,
        IntegerArrayList,
        StringArrayList,
        Double,
        Int,
        Float,
        Byte,
        Long,
        Boolean,
        Short,
        String;


        /**
         * Matches a name only when it equals a constant exactly, case included, so "Int" gives Int
         * while "int" gives null; callers treat null as an extra to skip.
         */
        public static ExtraType fromName(String typeName){
            try {
                return ExtraType.valueOf(typeName);
            } catch(IllegalArgumentException e){
                return null;
            }
        }
    }
    public static final String EXTRA_NAME = "Extra";
    public String name;
    public ExtraType type;
    /**
     * For scalar types this is the boxed value; for array and list types it is the same Object[]
     * as values, which is what fillArray reads.
     */
    public Object value;
    /**
     * Set only for the ten array and list types and null for scalars, so putInto and writeToParcel
     * touch it only in those cases.
     */
    public Object[] values;

    /**
     * Reads in exactly the order writeToParcel writes: name, type name, then either a length
     * followed by that many elements or a single scalar. When the type name does not resolve,
     * nothing more is read, matching writeToParcel, which also stops after the type.
     */
    public ExtraValue(Parcel in){
        this.name = in.readString();
        this.type = ExtraType.fromName(in.readString());
        if(this.type == null) return;
        int i;
        switch (this.type){
            case DoubleArray:
                int len = in.readInt();
                Object[] vals = new Object[len];
                for (i =0; i < len; i++){
                    vals[i]= in.readDouble();
                }
                // Arrays stay boxed in an Object[] shared by both fields, as parseArray also does.
                this.value = this.values = vals;
                break;
            case IntArray:
                len = in.readInt();
                vals = new Object[len];
                for (i =0; i < len; i++){
                    vals[i]= in.readInt();
                }
                this.value = this.values = vals;
                break;
            case FloatArray:
                len = in.readInt();
                vals = new Object[len];
                for (i =0; i < len; i++){
                    vals[i]= in.readFloat();
                }
                this.value = this.values = vals;
                break;
            case ByteArray:
                len = in.readInt();
                vals = new Object[len];
                for (i =0; i < len; i++){
                    vals[i]= in.readByte();
                }
                this.value = this.values = vals;
                break;
            case LongArray:
                len = in.readInt();
                vals = new Object[len];
                for (i =0; i < len; i++){
                    vals[i]= in.readLong();
                }
                this.value = this.values = vals;
                break;
            case BooleanArray:
                len = in.readInt();
                vals = new Object[len];
                for (i =0; i < len; i++){
                    // Booleans travel as one byte, 1 for true; any other byte reads back as false.
                    vals[i]= in.readByte() == 1;
                }
                this.value = this.values = vals;
                break;
            case ShortArray:
                len = in.readInt();
                vals = new Object[len];
                for (i =0; i < len; i++){
                    // Shorts are written as full ints, so they come back here as Integer; putInto
                    // narrows them later through asType.
                    vals[i]= in.readInt();
                }
                this.value = this.values = vals;
                break;
            case StringArray:
                len = in.readInt();
                vals = new Object[len];
                for (i =0; i < len; i++){
                    vals[i]= in.readString();
                }
                this.value = this.values = vals;
                break;
            case IntegerArrayList:
                len = in.readInt();
                vals = new Object[len];
                for (i =0; i < len; i++){
                    vals[i]= in.readInt();
                }
                this.value = this.values = vals;
                break;
            case StringArrayList:
                len = in.readInt();
                vals = new Object[len];
                for (i =0; i < len; i++){
                    vals[i]= in.readString();
                }
                this.value = this.values = vals;
                break;
            case Double:
                this.value = in.readDouble();
                break;
            case Int:
                this.value = in.readInt();
                break;
            case Float:
                this.value = in.readFloat();
                break;
            case Byte:
                this.value = in.readByte();
                break;
            case Long:
                this.value = in.readLong();
                break;
            case Boolean:
                this.value = in.readByte() == 1;
                break;
            case Short:
                // The scalar Short is narrowed here, unlike ShortArray elements, which stay
                // Integer until putInto.
                this.value = (short)in.readInt();
                break;
            case String:
                this.value = in.readString();
        }
    }

    /**
     * Expects an object such as {"Name":…,"Type":…,"Value":…} with its keys in any order; unknown
     * keys are skipped, and a missing key leaves its field null.
     */
    public ExtraValue(JsonReader reader) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "Name":
                    this.name = reader.nextString();
                    break;
                case "Type":
                    this.type =ExtraType.fromName( reader.nextString());
                    break;
                case "Value":
                    // The value is stored as JSON gives it, without looking at Type, so any number
                    // becomes a Double: "Type":"Int" with 5 stores 5.0 until putInto calls
                    // intValue.
                    switch (reader.peek()) {
                        case STRING:
                            this.value = reader.nextString();
                            break;
                        case BOOLEAN:
                            this.value = reader.nextBoolean();
                            break;
                        case NUMBER:
                            this.value = reader.nextDouble();
                            break;
                        case NULL:
                            this.value = null;
                            reader.nextNull();
                            break;
                        case BEGIN_ARRAY:
                            // parseArray sets both value and values.
                            parseArray(reader);
                            break;
                    }
                break;
                default:
                    reader.skipValue();
                break;
            }
        }
        reader.endObject();
    }

    /**
     * Collects the numbers, booleans and strings in order and skips nulls, objects and nested
     * arrays, so [1,null,"a"] becomes {1.0,"a"} and the length drops to two.
     */
    private void parseArray(JsonReader reader) throws IOException {
        reader.beginArray();
        List<Object> arrayList= new ArrayList<Object>();
        while(reader.hasNext()){
            switch(reader.peek()){
                case NUMBER:
                    arrayList.add(reader.nextDouble());
                    break;
                case BOOLEAN:
                    arrayList.add(reader.nextBoolean());
                    break;
                case STRING:
                    arrayList.add(reader.nextString());
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        this.value = this.values = arrayList.toArray(new Object[arrayList.size()]);
        reader.endArray();
    }

    /**
     * Converts each stored element to the component type of the target array passed in, which must
     * be as long as values; for new Integer[2] with {1.0, 2.0} it returns {1, 2}. The target's
     * runtime class drives asType because T is erased.
     */
    private <T>  T[] fillArray(T[] values){
        Object[] vals = (Object[])this.value;
        for (int i = 0 ; i < vals.length; i++){
            values[i] = (T) asType(vals[i], values.getClass().getComponentType());
        }
        return values;
    }

    // JSON numbers arrive as Double, parcelled ones as their own type: both become the array's type
    private static Object asType(Object val, Class<?> type) {
        // Non-numbers such as Strings and Booleans are returned unchanged.
        if (!(val instanceof Number)) return val;
        Number n = (Number) val;
        if (type == Integer.class) return n.intValue();
        if (type == Float.class) return n.floatValue();
        // byteValue keeps only the low 8 bits, so 300.0 becomes 44.
        if (type == Byte.class) return n.byteValue();
        if (type == Long.class) return n.longValue();
        if (type == Short.class) return n.shortValue();
        // Double.class and any other class fall through to a double.
        return n.doubleValue();
    }

    // Receivers read primitive arrays; a boxed array would travel as a Serializable instead
    private static Object unbox(Object[] boxed, Class<?> type) {
        // Array.set unboxes each element into the primitive array, such as an Integer 7 into an
        // int[]. It relies on fillArray having made every element the matching wrapper type.
        Object array = Array.newInstance(type, boxed.length);
        for (int i = 0; i < boxed.length; i++) Array.set(array, i, boxed[i]);
        return array;
    }

    /**
     * Adds the extra under name using the putExtra overload that matches type, so a receiver reads
     * it with the getter of the same kind, such as getIntExtra or getDoubleArrayExtra. Scalar
     * numbers go through Number, so both a JSON Double and a parcelled value work.
     */
    public void putInto(Intent intent) {
        // Without a known type the extra is dropped silently.
        if(this.type == null) return;

        switch (this.type){
            case Boolean:
                intent.putExtra(this.name, (Boolean)this.value);
                break;
            case Byte:
                intent.putExtra(this.name, ((Number)this.value).byteValue());
                break;
            case Double:
                intent.putExtra(this.name, ((Number)this.value).doubleValue());
                break;
            case String:
                intent.putExtra(this.name, (String)this.value);
                break;
            case Int:
                intent.putExtra(this.name, ((Number)this.value).intValue());
                break;
            case Float:
                intent.putExtra(this.name, ((Number)this.value).floatValue());
                break;
            case Long:
                intent.putExtra(this.name, ((Number)this.value).longValue());
                break;
            case Short:
                intent.putExtra(this.name, ((Number)this.value).shortValue());
                break;
            case DoubleArray:
                // Each primitive array case converts in two steps: fillArray narrows elements to
                // the wrapper type, then unbox copies them into the primitive array that this
                // putExtra overload takes.
                intent.putExtra(this.name, (double[]) unbox(this.fillArray(new Double[this.values.length]), double.class));
                break;
            case IntArray:
                intent.putExtra(this.name, (int[]) unbox(this.fillArray(new Integer[this.values.length]), int.class));
                break;
            case FloatArray:
                intent.putExtra(this.name, (float[]) unbox(this.fillArray(new Float[this.values.length]), float.class));
                break;
            case ByteArray:
                intent.putExtra(this.name, (byte[]) unbox(this.fillArray(new Byte[this.values.length]), byte.class));
                break;
            case LongArray:
                intent.putExtra(this.name, (long[]) unbox(this.fillArray(new Long[this.values.length]), long.class));
                break;
            case BooleanArray:
                intent.putExtra(this.name, (boolean[]) unbox(this.fillArray(new Boolean[this.values.length]), boolean.class));
                break;
            case ShortArray:
                intent.putExtra(this.name, (short[]) unbox(this.fillArray(new Short[this.values.length]), short.class));
                break;
            case StringArray:
                // String arrays need no unboxing, because asType passes non-numbers through.
                intent.putExtra(this.name, this.fillArray(new String[this.values.length]));
                break;
            case IntegerArrayList:
                // The list cases are rebuilt as ArrayList because the list overloads of putExtra
                // take an ArrayList; receivers read them with getIntegerArrayListExtra or
                // getStringArrayListExtra.
                ArrayList<Integer> arrayListInt = new ArrayList<>();
                for ( Object val: this.values) {
                    arrayListInt.add(((Number) val).intValue());
                }
                intent.putExtra(this.name, arrayListInt);
                break;
            case StringArrayList:
                ArrayList<String> arrayListString = new ArrayList<>();
                for ( Object val: this.values) {
                    arrayListString.add((String) val);
                }
                intent.putExtra(this.name, arrayListString);
                break;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.name);
        parcel.writeString(String.valueOf(this.type));
        if(this.type == null) return;
        switch (this.type){
            case DoubleArray:
                parcel.writeInt(this.values.length);
                for (Object item:
                     this.values) {
                    // Elements must already be Double here, since this cast unboxes rather than
                    // converts.
                    parcel.writeDouble((double) item);
                }
                break;
            case IntArray:
                parcel.writeInt(this.values.length);
                for (Object item:
                        this.values) {
                    parcel.writeInt(((Number)item).intValue());
                }
                break;
            case FloatArray:
                parcel.writeInt(this.values.length);
                for (Object item:
                        this.values) {
                    parcel.writeFloat(((Number)item).floatValue());
                }
                break;
            case ByteArray:
                parcel.writeInt(this.values.length);
                for (Object item:
                        this.values) {
                    parcel.writeByte(((Number)item).byteValue());
                }
                break;
            case LongArray:
                parcel.writeInt(this.values.length);
                for (Object item:
                        this.values) {
                    parcel.writeLong(((Number)item).longValue());
                }
                break;
            case BooleanArray:
                parcel.writeInt(this.values.length);
                for (Object item:
                        this.values) {
                    // Booleans become one byte, 1 or 0, which the reader compares with 1.
                    parcel.writeByte((byte) (((boolean)item) ? 1 : 0));
                }
                break;
            case ShortArray:
                parcel.writeInt(this.values.length);
                for (Object item:
                        this.values) {
                    // The value is narrowed to short before it is written as an int, so 70000 goes
                    // out as 4464.
                    parcel.writeInt(((Number)item).shortValue());
                }
                break;
            case StringArray:
                parcel.writeInt(this.values.length);
                for (Object item:
                        this.values) {
                    parcel.writeString((String)item);
                }
                break;
            case IntegerArrayList:
            parcel.writeInt(this.values.length);
                for (Object item:
                        this.values) {
                    parcel.writeInt(((Number)item).intValue());
                }
                break;
            case StringArrayList:
                parcel.writeInt(this.values.length);
                for (Object item:
                        this.values) {
                    parcel.writeString((String)item);
                }
                break;
            case Double:
                parcel.writeDouble((double)this.value);
                break;
            case Byte:
                parcel.writeByte(((Number)this.value).byteValue());
                break;
            case Boolean:
                parcel.writeByte((byte)(((boolean)this.value) ? 1 : 0));
                break;
            case Float:
                parcel.writeFloat(((Number)this.value).floatValue());
                break;
            case Short:
                parcel.writeInt(((Number)this.value).shortValue());
                break;
            case Long:
                parcel.writeLong(((Number)this.value).longValue());
                break;
            case Int:
                parcel.writeInt(((Number)this.value).intValue());
                break;
            case String:
                parcel.writeString((String)this.value);
                break;
        }
    }

    /**
     * IntentSpec passes this to readTypedList to rebuild each extra.
     */
    public  static final Creator<ExtraValue> CREATOR = new Creator<ExtraValue>() {
        @Override
        public ExtraValue createFromParcel(Parcel source) {
            return new ExtraValue(source);
        }

        @Override
        public ExtraValue[] newArray(int size) {
            return new ExtraValue[size];
        }
    };
}
