/*
 * Tests applying a diff end to end. Each case snapshots a destination and a source graph through a
 * MergingContext, diffs them, applies the diff, then checks destination objects, listener logs or
 * root results. The nested fixture beans are plain getter/setter classes, some annotated to drive
 * identifiers, mapping, converters, skips and listeners. merge() is the shared path; fails()
 * asserts that a merge throws a given type whose message contains a given text. Advisers,
 * listeners, object creators and converters set on a context stay on it, so they also act in later
 * merges with that context.
 */
package net.sf.norlarex.jom.diff.apply;

import static org.junit.jupiter.api.Assertions.*;

import java.util.*;

import net.sf.norlarex.jom.MergingContext;
import net.sf.norlarex.jom.annotations.*;
import net.sf.norlarex.jom.configuration.Configuration;
import net.sf.norlarex.jom.configuration.bean.BeanClassMetadataSourceType;
import net.sf.norlarex.jom.configuration.bean.IContainerEntryChangeTypeAdviser;
import net.sf.norlarex.jom.converters.BaseTypeConverter;
import net.sf.norlarex.jom.converters.PropertyConverter;
import net.sf.norlarex.jom.diff.ChangeType;
import net.sf.norlarex.jom.diff.Diff;
import net.sf.norlarex.jom.diff.apply.objcreators.AbstractObjectCreator;
import net.sf.norlarex.jom.diff.apply.objcreators.ObjectCreationException;
import net.sf.norlarex.jom.diff.apply.objcreators.basic.CustomObjectCreator;
import net.sf.norlarex.jom.info.OperationContextInfo;
import net.sf.norlarex.jom.snapshot.meta.ExternalListenerMetadata;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

public class DiffApplierTest {

    public static class A {
        String code, city;
        public A() { }
        A(String code, String city) { this.code = code; this.city = city; }
        @Identifier public String getCode() { return code; }
        public void setCode(String v) { code = v; }
        public String getCity() { return city; }
        public void setCity(String v) { city = v; }
    }

    /**
     * Puts a value, a nullable Integer, two bean properties, a list of identified beans, a
     * primitive array and a map in one bean.
     */
    public static class P {
        String name; Integer age; A a, b; List<A> items; int[] nums; Map<String, Integer> m;
        public String getName() { return name; }
        public void setName(String v) { name = v; }
        public Integer getAge() { return age; }
        public void setAge(Integer v) { age = v; }
        public A getA() { return a; }
        public void setA(A v) { a = v; }
        public A getB() { return b; }
        public void setB(A v) { b = v; }
        public List<A> getItems() { return items; }
        public void setItems(List<A> v) { items = v; }
        public int[] getNums() { return nums; }
        public void setNums(int[] v) { nums = v; }
        public Map<String, Integer> getM() { return m; }
        public void setM(Map<String, Integer> v) { m = v; }
    }

    /**
     * convertFrom joins the first two values with a space, so first Ann and last Lee give "Ann
     * Lee"; convertTo is String.valueOf, matching the "[b, c]" that joined gets from the source
     * list xs.
     */
    public static class Full implements PropertyConverter {
        public Object convertFrom(List<Object> v, OperationContextInfo c) { return v.get(0) + " " + v.get(1); }
        public Object convertTo(Object v, OperationContextInfo c) { return String.valueOf(v); }
    }

    /**
     * full is built from first and last through Full; keep ignores deletes; joined is mapped from
     * xs through Full; xs ignores entry deletes, so destination-only entries survive.
     */
    public static class N {
        String first, last, full, keep, joined; List<String> xs;
        public String getFirst() { return first; }
        public void setFirst(String v) { first = v; }
        public String getLast() { return last; }
        public void setLast(String v) { last = v; }
        @MapFromMany(srcProperties = {"first", "last"}) @Converter(Full.class)
        public String getFull() { return full; }
        public void setFull(String v) { full = v; }
        @SkipPropertyChanges(ChangeType.DELETE) public String getKeep() { return keep; }
        public void setKeep(String v) { keep = v; }
        @Mapping("xs") @Converter(Full.class) public String getJoined() { return joined; }
        public void setJoined(String v) { joined = v; }
        @SkipContainerEntryChanges(ChangeType.DELETE) public List<String> getXs() { return xs; }
        public void setXs(List<String> v) { xs = v; }
    }

    /**
     * Logs every bean callback, name setter call and property listener call, so a test can read
     * the order of events on one object; ext has no annotation and is attached as an external
     * listener by listenersAreCalled.
     */
    public static class L {
        String name, tag; public List<String> log = new ArrayList<String>();
        public String getName() { return name; }
        public void setName(String v) { log.add("set"); name = v; }
        public String getTag() { return tag; }
        public void setTag(String v) { tag = v; }
        @OnBeanMappingStarted public void start() { log.add("start"); }
        @OnBeanMappingFinished public void end() { log.add("end"); }
        /**
         * Fires only before a MODIFY of name and logs the value still held, so "before MODIFY a"
         * ahead of "set" proves it runs before the setter.
         */
        @OnPropertyChange(destProperty = "name", calledWhen = PropertyEventType.BEFORE_CHANGE, listenChanges = ChangeType.MODIFY)
        public void onName(PropertyChangeEvent e) { log.add("before " + e.getType() + " " + name); }
        /**
         * Given only a property, it logs a single "tag ADD" when a created bean receives its tag.
         */
        @OnPropertyChange(destProperty = "tag") public void onTag(PropertyChangeEvent e) { log.add("tag " + e.getType()); }
        public void ext(PropertyChangeEvent e) { log.add("ext " + e.getPropertyEventType() + " " + e.getType()); }
    }

    /**
     * Listens to its child's tag through the path "l.tag"; ls starts as an empty list, so a
     * created H already holds a list to add entries to.
     */
    public static class H {
        L l; List<L> ls = new ArrayList<L>(); public List<String> log = new ArrayList<String>();
        @OnPropertyChange(destProperty = "l.tag") public void onLTag(PropertyChangeEvent e) { log.add("l.tag " + e.getType()); }
        public L getL() { return l; }
        public void setL(L v) { l = v; }
        public List<L> getLs() { return ls; }
        public void setLs(List<L> v) { ls = v; }
    }

    /**
     * id has no setter, so a change to it can't be written; xs has no setter but is a list that
     * can be changed in place; boom throws on a change of bad to test a failing listener.
     */
    public static class RO {
        String id, bad; List<String> xs = new ArrayList<String>();
        public String getId() { return id; }
        public String getBad() { return bad; }
        public void setBad(String v) { bad = v; }
        @OnPropertyChange(destProperty = "bad") public void boom(PropertyChangeEvent e) { throw new IllegalStateException(); }
        public List<String> getXs() { return xs; }
    }

    /**
     * The two enums hold the same constant names in opposite order, so E1.Y turning into E2.Y in
     * typeConverters shows conversion by name, not by ordinal.
     */
    public enum E1 { X, Y }
    public enum E2 { Y, X }

    /**
     * Destination for typeConverters; each property shares its name with one of W but has another
     * type.
     */
    public static class V {
        Long l; Calendar cal; E2 e, se; String str; List<Long> ls; Map<Long, String> lm;
        public Long getL() { return l; }
        public void setL(Long v) { l = v; }
        public Calendar getCal() { return cal; }
        public void setCal(Calendar v) { cal = v; }
        public E2 getE() { return e; }
        public void setE(E2 v) { e = v; }
        public E2 getSe() { return se; }
        public void setSe(E2 v) { se = v; }
        public String getStr() { return str; }
        public void setStr(String v) { str = v; }
        public List<Long> getLs() { return ls; }
        public void setLs(List<Long> v) { ls = v; }
        public Map<Long, String> getLm() { return lm; }
        public void setLm(Map<Long, String> v) { lm = v; }
    }

    /**
     * Source for typeConverters; getters suffice since only V is written.
     */
    public static class W {
        Integer l; Date cal; E1 e; String se; Integer str; List<Integer> ls; Map<Integer, String> lm;
        public Integer getL() { return l; }
        public Date getCal() { return cal; }
        public E1 getE() { return e; }
        public String getSe() { return se; }
        public Integer getStr() { return str; }
        public List<Integer> getLs() { return ls; }
        public Map<Integer, String> getLm() { return lm; }
    }

    /**
     * Source whose String l becomes V's Long l only through the converter added in
     * givenConfigurationReachesEveryNode.
     */
    public static class SL {
        String l;
        public String getL() { return l; }
    }

    /**
     * An interface property can't be instantiated as declared; objectCreation registers a
     * CustomObjectCreator that makes a Circle for it.
     */
    public interface Shape {
        String getColor();
        void setColor(String v);
    }

    public static class Circle implements Shape {
        String color;
        public String getColor() { return color; }
        public void setColor(String v) { color = v; }
    }

    /**
     * Lacks a no-argument constructor, so creating one during a merge fails until a custom creator
     * supplies an instance.
     */
    public static class ND {
        String v;
        public ND(String v) { this.v = v; }
        public String getV() { return v; }
        public void setV(String x) { v = x; }
    }

    /**
     * Interface and array property types used to check which classes the applier creates for null
     * destination properties.
     */
    public static class K {
        List<String> l; Set<String> s; Map<String, String> m; Shape sh; ND nd; int[] arr;
        public List<String> getL() { return l; }
        public void setL(List<String> v) { l = v; }
        public Set<String> getS() { return s; }
        public void setS(Set<String> v) { s = v; }
        public Map<String, String> getM() { return m; }
        public void setM(Map<String, String> v) { m = v; }
        public Shape getSh() { return sh; }
        public void setSh(Shape v) { sh = v; }
        public ND getNd() { return nd; }
        public void setNd(ND v) { nd = v; }
        public int[] getArr() { return arr; }
        public void setArr(int[] v) { arr = v; }
    }

    /**
     * The destination snapshot's findDiffFrom takes the source snapshot, so the diff holds the
     * changes that turn the destination into the source, and apply() writes them to the
     * destination graph.
     */
    static Diff merge(MergingContext c, Object dest, Object src) {
        Diff diff = c.createSnapshot(dest).findDiffFrom(c.createSnapshot(src));
        diff.apply();
        return diff;
    }

    /**
     * Fields are set directly so no setter runs and log starts empty.
     */
    static L l(String name, String tag) {
        L x = new L();
        x.name = name;
        x.tag = tag;
        return x;
    }

    /**
     * Checks the exception type and also that its message names the offending property or class.
     */
    static void fails(Class<? extends Throwable> type, String text, final MergingContext c, final Object d, final Object s) {
        Throwable e = assertThrows(type, new Executable() {
            public void execute() { merge(c, d, s); }
        });
        assertTrue(e.getMessage().contains(text), e.getMessage());
    }

    /** J9: values, added, deleted and replaced beans, list entries, an array and map entries. */
    @Test
    public void applyMakesDestinationMatchSource() {
        P d = new P();
        d.name = "x"; d.age = 1; d.b = new A("c0", "Rome"); d.nums = new int[] {1, 2};
        // kept and oldB are held to check identity afterwards: a matched bean is changed in place,
        // a replaced one is left as it was.
        A kept = new A("1", "one"), oldB = d.b;
        d.items = new ArrayList<A>(Arrays.asList(kept, new A("2", "two"), new A("4", "four")));
        d.m = new HashMap<String, Integer>(); d.m.put("a", 1); d.m.put("b", 2);
        // The original list and map are held to check that they are changed in place, not swapped
        // for new ones.
        List<A> items = d.items; Map<String, Integer> m = d.m;
        P s = new P();
        s.name = "y"; s.a = new A("c1", "Oslo"); s.b = new A("c2", "Bern"); s.nums = new int[] {3, 2};
        s.items = Arrays.asList(new A("1", "uno"), new A("2", "two"), new A("3", "three"));
        s.m = new HashMap<String, Integer>(); s.m.put("a", 5); s.m.put("c", 3);
        merge(new MergingContext(), d, s);
        assertEquals("y", d.name);
        // age is absent in the source, so it is deleted to null.
        assertNull(d.age);
        // a exists only in the source; the applier builds a new A with the same values instead of
        // sharing the source object.
        assertNotSame(s.a, d.a);
        assertEquals("c1 Oslo", d.a.code + " " + d.a.city);
        // Codes c0 and c2 differ, so b is replaced: a new A is set and the old one keeps Rome.
        assertNotSame(oldB, d.b);
        assertEquals("c2 Bern", d.b.code + " " + d.b.city);
        assertEquals("c0 Rome", oldB.code + " " + oldB.city);
        assertSame(items, d.items);
        assertEquals(3, items.size());
        // Entry 1 matches, so the same object gets city uno; entry 4 is removed and entry 3 added
        // at the end, leaving codes 1, 2, 3.
        assertSame(kept, items.get(0));
        assertEquals("uno", kept.city);
        assertEquals("2 3 three", items.get(1).code + " " + items.get(2).code + " " + items.get(2).city);
        // Entry order isn't asserted, so the array is sorted first: {1, 2} against {3, 2} deletes
        // 1 and adds 3.
        Arrays.sort(d.nums);
        assertArrayEquals(new int[] {2, 3}, d.nums);
        assertSame(m, d.m);
        // Key a is modified to 5, b removed and c added.
        assertEquals(s.m, m);
    }

    /** J9: a list entry advised REPLACE is removed and a new one added. */
    @Test
    public void entryReplace() {
        MergingContext c = new MergingContext();
        // The adviser returns REPLACE for the entry with code 2 and null for others, and entry 1
        // is still matched and kept.
        c.getBeanClassMetadata(P.class).getBeanClassMetadata(BeanClassMetadataSourceType.CUSTOM, P.class).property("items")
                .setContainerEntryChangeTypeAdviser(new IContainerEntryChangeTypeAdviser() {
                    public ChangeType adviceChangeType(Object o) { return "2".equals(((A) o).code) ? ChangeType.REPLACE : null; }
                });
        A one = new A("1", "x"), two = new A("2", "y");
        P d = new P(), s = new P();
        d.items = new ArrayList<A>(Arrays.asList(one, two));
        s.items = Arrays.asList(new A("1", "x"), new A("2", "z"));
        merge(c, d, s);
        assertEquals(2, d.items.size());
        assertSame(one, d.items.get(0));
        // The replaced entry is a new object at the same position, and the old one keeps city y.
        assertNotSame(two, d.items.get(1));
        assertEquals("2 z", d.items.get(1).code + " " + d.items.get(1).city);
        assertEquals("y", two.city);
    }

    /** J9: many-to-one and one-to-one values set through their converters; skipped property and entry changes left as they were. */
    @Test
    public void propertyConvertersAndSkips() {
        MergingContext c = new MergingContext();
        N d = new N(), s = new N();
        // Source keep is null, a DELETE that the annotation skips.
        d.full = "old"; d.keep = "k"; s.first = "Ann"; s.last = "Lee";
        d.xs = new ArrayList<String>(Arrays.asList("a", "b")); s.xs = Arrays.asList("b", "c");
        merge(c, d, s);
        // full gets convertFrom of first and last, while first is also copied as a plain property.
        assertEquals("Ann Lee", d.full);
        assertEquals("Ann", d.first);
        assertEquals("k", d.keep);
        // a exists only in the destination and its DELETE is skipped, so it stays while c is
        // added.
        assertEquals(Arrays.asList("a", "b", "c"), d.xs);
        assertEquals("[b, c]", d.joined);
        // A non-null source value is a MODIFY, not a DELETE, so the skip no longer holds and keep
        // becomes z.
        s.keep = "z";
        merge(c, d, s);
        assertEquals("z", d.keep);
    }

    /** J9: bean, property, external and configuration listeners, for an existing bean and for beans created from a null root. */
    @Test
    public void listenersAreCalled() throws Exception {
        MergingContext c = new MergingContext();
        L lis = new L();
        // ext on the separate object lis is attached to name for AFTER_CHANGE events of every
        // change type.
        c.getBeanClassMetadata(L.class).getBeanClassMetadata(BeanClassMetadataSourceType.CUSTOM, L.class).property("name")
                .setExternalListeners(Arrays.asList(new ExternalListenerMetadata(lis, L.class.getMethod("ext", PropertyChangeEvent.class),
                        Arrays.asList(PropertyEventType.AFTER_CHANGE), Arrays.asList(ChangeType.values()))));
        final List<String> ev = new ArrayList<String>();
        // Configuration-wide listeners record bean starts and finishes and each property event
        // into one ordered trace.
        c.getRootConfiguration().addBeanMappingListener(new IBeanMappingListener() {
            public void onEvent(BeanMappingEvent e) { ev.add(e.getEventType() + " " + e.getBean().getClass().getSimpleName()); }
        });
        c.getRootConfiguration().addPropertyMappingListener(new IPropertyMappingListener() {
            public void onEvent(PropertyMappingEvent e) {
                ev.add(e.getPropertyEventType() + " " + e.getChangeType() + " " + e.getDestPropertyDescriptor().getName());
            }
        });
        L d = l("a", null);
        merge(c, d, l("b", null));
        // The bean callbacks bracket the property change, and the before listener sees the old
        // value a before set runs.
        assertEquals(Arrays.asList("start", "before MODIFY a", "set", "end"), d.log);
        assertEquals(Arrays.asList("ext AFTER_CHANGE MODIFY"), lis.log);
        assertEquals(Arrays.asList("MAPPING_STARTED L", "BEFORE_CHANGE MODIFY name", "AFTER_CHANGE MODIFY name",
                "MAPPING_FINISHED L"), ev);
        d.log.clear();
        // A null source name deletes it; setName still runs, but onName listens only to MODIFY and
        // logs nothing.
        merge(c, d, l(null, null));
        assertNull(d.name);
        assertEquals(Arrays.asList("start", "set", "end"), d.log);
        assertEquals("ext AFTER_CHANGE DELETE", lis.log.get(1));
        H hs = new H();
        hs.l = l("n", "t");
        hs.ls.add(l("n2", "t2"));
        // The destination root is null, so the ROOT_OBJECT_TYPE hint names H as the type of the
        // object the apply returns.
        Map<String, Object> hints = new HashMap<String, Object>();
        hints.put("ROOT_OBJECT_TYPE", H.class);
        Diff diff = c.createSnapshot(null, hints).findDiffFrom(c.createSnapshot(hs));
        diff.apply();
        H h = (H) diff.getRoot().getResultDestObject();
        // The parent's path listener fires once, with ADD, for the created child's tag.
        assertEquals(Arrays.asList("l.tag ADD"), h.log);
        // Beans created from null receive the same sequence: start, name set, tag listener, end.
        List<String> created = Arrays.asList("start", "set", "tag ADD", "end");
        assertEquals(created, h.l.log);
        assertEquals("t", h.l.tag);
        assertEquals(created, h.ls.get(0).log);
        assertEquals("n2", h.ls.get(0).name);
        // The external listener also fires for created beans; its third entry is the first made
        // during this apply.
        assertEquals("ext AFTER_CHANGE ADD", lis.log.get(2));
    }

    /** J9: the root result: null when deleted, the same object when unchanged, a new one when replaced, a rebuilt array. */
    @Test
    public void rootResult() {
        MergingContext c = new MergingContext();
        Map<String, Object> hints = new HashMap<String, Object>();
        hints.put("ROOT_OBJECT_TYPE", P.class);
        P s = new P();
        s.name = "n";
        // The destination is s and the source an empty snapshot typed P, so the root is deleted:
        // the result is null and s is untouched.
        Diff diff = c.createSnapshot(s).findDiffFrom(c.createSnapshot(null, hints));
        diff.apply();
        assertNull(diff.getRoot().getResultDestObject());
        assertEquals("n", s.name);
        P same = new P();
        same.name = "n";
        // Equal graphs return the destination object itself.
        assertSame(s, merge(c, s, same).getRoot().getResultDestObject());
        A old = new A("1", "x");
        // Another identifier replaces the root: a new A is returned and old keeps its values.
        A r2 = (A) merge(c, old, new A("2", "y")).getRoot().getResultDestObject();
        assertEquals("2 y", r2.code + " " + r2.city);
        assertEquals("1 x", old.code + " " + old.city);
        // A Java array can't change length, so the result is a new array holding 2 and 1, sorted
        // before comparing.
        int[] r = (int[]) merge(c, new int[] {1}, new int[] {2, 1}).getRoot().getResultDestObject();
        Arrays.sort(r);
        assertArrayEquals(new int[] {1, 2}, r);
    }

    /** J9: a collection without setter changes in place; a value without setter and a throwing listener fail. */
    @Test
    public void propertyWithoutSetter() {
        MergingContext c = new MergingContext();
        RO d = new RO(), s = new RO();
        s.xs.add("q");
        // xs has no setter, yet q is added to the existing list.
        merge(c, d, s);
        assertEquals(Arrays.asList("q"), d.xs);
        s.bad = "b";
        // Changing bad calls boom, and the failure surfaces as a DiffApplyException naming bad.
        fails(DiffApplyException.class, "bad", c, d, s);
        // bad is reset so only id differs; a new RO has id null, so v must be set where no setter
        // exists.
        s.bad = null;
        s.id = "v";
        fails(DiffApplyException.class, "id", c, new RO(), s);
    }

    /** J10: Integer to Long, Date to Calendar, enum to enum, String to enum, number to String, list entries, map keys. */
    @Test
    public void typeConverters() {
        V d = new V();
        // Destination list 1, 2 against source 2, 3: 1 is deleted and 3 added as a Long, giving
        // 2L, 3L in that order.
        d.ls = new ArrayList<Long>(Arrays.asList(1L, 2L));
        W s = new W();
        // The Date at 1000 ms becomes a Calendar with that time, the String X names E2.X, and
        // Integer 42 becomes "42".
        s.l = 7; s.cal = new Date(1000L); s.e = E1.Y; s.se = "X"; s.str = 42; s.ls = Arrays.asList(2, 3);
        s.lm = Collections.singletonMap(4, "four");
        merge(new MergingContext(), d, s);
        assertEquals(Long.valueOf(7), d.l);
        assertEquals(1000L, d.cal.getTimeInMillis());
        assertEquals(E2.Y, d.e);
        assertEquals(E2.X, d.se);
        assertEquals("42", d.str);
        assertEquals(Arrays.asList(2L, 3L), d.ls);
        assertEquals(Collections.singletonMap(4L, "four"), d.lm);
    }

    /** J11: List, Set, Map and array created; a custom creator for an interface and for a class; no default constructor fails. */
    @Test
    public void objectCreation() {
        MergingContext c = new MergingContext();
        // Registered before merging, so the null Shape property sh is created as a Circle.
        c.getRootConfiguration().addObjectCreator(new CustomObjectCreator(Shape.class, Circle.class));
        K d = new K(), s = new K();
        s.l = Arrays.asList("a"); s.s = Collections.singleton("b"); s.m = Collections.singletonMap("k", "v");
        s.arr = new int[] {7};
        s.sh = new Circle();
        s.sh.setColor("red");
        merge(c, d, s);
        // Null List, Set and Map properties are created as ArrayList, HashSet and HashMap.
        assertEquals(ArrayList.class, d.l.getClass());
        assertEquals(s.l, d.l);
        assertEquals(HashSet.class, d.s.getClass());
        assertEquals(s.s, d.s);
        assertEquals(HashMap.class, d.m.getClass());
        assertEquals(s.m, d.m);
        assertEquals(Circle.class, d.sh.getClass());
        assertEquals("red", d.sh.getColor());
        assertArrayEquals(s.arr, d.arr);
        s.nd = new ND("v");
        // With no default constructor, creating ND fails with an ObjectCreationException naming
        // the class.
        fails(ObjectCreationException.class, ND.class.getName(), c, new K(), s);
        final ND made = new ND(null);
        final List<String> ctx = new ArrayList<String>();
        // The context now holds a creator for ND that records the class, the destination property
        // and the placement, then returns the one prepared instance.
        c.getRootConfiguration().addObjectCreator(new AbstractObjectCreator(ND.class) {
            public Object create(Class t, OperationContextInfo i) {
                ctx.add(t.getSimpleName() + " " + i.getDestPropertyDescriptor().getName() + " " + i.getObjectPlacementType());
                return made;
            }
        });
        d = new K();
        merge(c, d, s);
        assertSame(made, d.nd);
        assertEquals(Arrays.asList("ND nd PROPERTY"), ctx);
        // The supplied object is still filled from the source, so its v becomes v.
        assertEquals("v", made.v);
    }

    /** J7, J12: a configuration given to findDiffFrom converts and listens below the root. */
    @Test
    public void givenConfigurationReachesEveryNode() {
        MergingContext c = new MergingContext();
        // given is a child of the root configuration and alone holds the converter and the
        // listener, so their effect shows it was used below the root.
        Configuration given = new Configuration("given", c.getRootConfiguration());
        c.addConfiguration(given);
        given.addTypeConverter(new BaseTypeConverter() {
            { fromClasses.add(String.class); toClasses.add(Long.class); }
            public Object convert(Class t, Object o, OperationContextInfo i) { return Long.valueOf((String) o); }
        });
        final List<String> ev = new ArrayList<String>();
        given.addPropertyMappingListener(new IPropertyMappingListener() {
            public void onEvent(PropertyMappingEvent e) {
                ev.add(e.getPropertyEventType() + " " + e.getDestPropertyDescriptor().getName());
            }
        });
        V d = new V();
        d.l = 1L;
        SL s = new SL();
        s.l = "7";
        // The root V is a bean; only its child l needs the String to Long converter from given.
        c.createSnapshot(d).findDiffFrom(c.createSnapshot(s), given).apply();
        assertEquals(Long.valueOf(7), d.l);
        // The listener of given fires before and after l changes.
        assertEquals(Arrays.asList("BEFORE_CHANGE l", "AFTER_CHANGE l"), ev);
    }
}
