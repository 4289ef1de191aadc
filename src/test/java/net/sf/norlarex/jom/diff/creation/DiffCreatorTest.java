/*
 * Tests diff creation without applying it. Each case snapshots a destination and a source through
 * the shared context, calls findDiffFrom and inspects the DiffNode tree for change types,
 * children, skips, converted values and thrown exceptions. diff() keeps both snapshots in fields
 * so that node() and the source-property lookups resolve paths against the most recent pair.
 * entries() flattens a container node into a key-to-change-type map, which map() builds the
 * expected side of.
 */
package net.sf.norlarex.jom.diff.creation;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.norlarex.jom.MergingContext;
import net.sf.norlarex.jom.annotations.*;
import net.sf.norlarex.jom.configuration.Configuration;
import net.sf.norlarex.jom.configuration.bean.BeanClassMetadataSourceType;
import net.sf.norlarex.jom.configuration.bean.IContainerEntryChangeTypeAdviser;
import net.sf.norlarex.jom.converters.PropertyConverter;
import net.sf.norlarex.jom.converters.TypeConverter;
import net.sf.norlarex.jom.diff.*;
import net.sf.norlarex.jom.info.OperationContextInfo;
import net.sf.norlarex.jom.snapshot.Snapshot;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

public class DiffCreatorTest {

    /**
     * One bean holding a value, a nullable Integer, an identified bean, lists of identified beans,
     * unidentified beans and strings, an array and a map.
     */
    public static class A {
        private String name; private Integer num; private B b; private List<I> items;
        private List<String> tags; private String[] arr; private Map<String, Integer> map; private List<N> ns;
        public String getName() { return name; } public void setName(String v) { name = v; }
        public Integer getNum() { return num; } public void setNum(Integer v) { num = v; }
        public B getB() { return b; } public void setB(B v) { b = v; }
        public List<I> getItems() { return items; } public void setItems(List<I> v) { items = v; }
        public List<String> getTags() { return tags; } public void setTags(List<String> v) { tags = v; }
        public String[] getArr() { return arr; } public void setArr(String[] v) { arr = v; }
        public Map<String, Integer> getMap() { return map; } public void setMap(Map<String, Integer> v) { map = v; }
        public List<N> getNs() { return ns; } public void setNs(List<N> v) { ns = v; }
    }

    public static class B {
        @Identifier private Integer id; private String city;
        public B() { }
        public B(Integer id, String city) { this.id = id; this.city = city; }
        public Integer getId() { return id; } public void setId(Integer v) { id = v; }
        public String getCity() { return city; } public void setCity(String v) { city = v; }
    }

    public static class I {
        private Integer id; private String v;
        public I() { }
        public I(Integer id, String v) { this.id = id; this.v = v; }
        @Identifier public Integer getId() { return id; } public void setId(Integer x) { id = x; }
        public String getV() { return v; } public void setV(String x) { v = x; }
    }

    /**
     * Has no identifier; child and parent let tests build back-references.
     */
    public static class N {
        private String name; private N child; private N parent;
        public N() { }
        public N(String name) { this.name = name; }
        public String getName() { return name; } public void setName(String v) { name = v; }
        public N getChild() { return child; } public void setChild(N v) { child = v; }
        public N getParent() { return parent; } public void setParent(N v) { parent = v; }
    }

    /**
     * convertFrom joins two values with a dash, so name y and num 7 give "y-7"; convertTo always
     * answers EQUAL_TO_DESTINATION_MARKER, which leaves name with no diff node.
     */
    public static class C implements PropertyConverter {
        public Object convertFrom(List<Object> v, OperationContextInfo ci) { return v.get(0) + "-" + v.get(1); }
        public Object convertTo(Object v, OperationContextInfo ci) { return EQUAL_TO_DESTINATION_MARKER; }
    }

    /**
     * city is read from the source path b.city, full from name and num through C, name through C,
     * and num turns an Integer into a primitive long.
     */
    public static class M {
        private String city; private String full; private String name; private long num;
        @Mapping("b.city") public String getCity() { return city; } public void setCity(String v) { city = v; }
        @MapFromMany(srcProperties = {"name", "num"}) @Converter(C.class)
        public String getFull() { return full; } public void setFull(String v) { full = v; }
        @Converter(C.class) public String getName() { return name; } public void setName(String v) { name = v; }
        public long getNum() { return num; } public void setNum(long v) { num = v; }
    }

    /**
     * MapFromMany with no converter, so two source values have no way to become one and diffing
     * throws DiffCreationException.
     */
    public static class M2 {
        private String full;
        @MapFromMany(srcProperties = {"name", "num"}) public String getFull() { return full; } public void setFull(String v) { full = v; }
    }

    /**
     * The plain skip annotations take effect when S is the source and the OnDest ones when S is
     * the destination, as skips checks in both directions.
     */
    public static class S {
        private String name; private List<String> tags;
        @SkipPropertyChanges(ChangeType.DELETE) @SkipPropertyChangesOnDest(ChangeType.MODIFY)
        public String getName() { return name; } public void setName(String v) { name = v; }
        @SkipContainerEntryChanges(ChangeType.ADD) @SkipContainerEntryChangesOnDest(ChangeType.DELETE)
        public List<String> getTags() { return tags; } public void setTags(List<String> v) { tags = v; }
    }

    /**
     * Subclasses of N bound to configurations a and b, which multipleConfigurations registers as
     * siblings under the root.
     */
    @ConfigurationUsed("a") public static class Ca extends N { }

    @ConfigurationUsed("b") public static class Cb extends N { }

    /**
     * advise() replaces this, so each adviser case starts from a fresh context.
     */
    private MergingContext context = new MergingContext();
    private Snapshot destSnapshot;
    private Snapshot srcSnapshot;

    /**
     * Keeps both snapshots so that node() and findDiffNodeBySrcProperty can find properties of
     * this pair.
     */
    private Diff diff(Object dest, Object src) {
        destSnapshot = context.createSnapshot(dest);
        srcSnapshot = context.createSnapshot(src);
        return destSnapshot.findDiffFrom(srcSnapshot);
    }

    /**
     * Resolves the path in the destination snapshot, then finds its diff node; null when that
     * property has none, as for b.id in findAndPrint.
     */
    private DiffNode node(Diff diff, String path) {
        return diff.findDiffNodeByDestProperty(destSnapshot.getSingleProperty(path));
    }

    private void fails(Class<? extends Throwable> type, final Object dest, final Object src) {
        assertThrows(type, new Executable() {
            public void execute() { diff(dest, src); }
        });
    }

    private static A a(String name, B b) {
        A res = new A();
        res.name = name; res.b = b;
        return res;
    }

    private static A lists(List<I> items, List<String> tags, String[] arr, List<N> ns) {
        A res = new A();
        res.items = items; res.tags = tags; res.arr = arr; res.ns = ns;
        return res;
    }

    /**
     * Expects alternating keys and ChangeTypes, for instance map(1, ADD) gives {1=ADD}.
     */
    private static Map<Object, ChangeType> map(Object... kv) {
        Map<Object, ChangeType> res = new HashMap<Object, ChangeType>();
        for (int i = 0; i < kv.length; i += 2) {
            res.put(kv[i], (ChangeType) kv[i + 1]);
        }
        return res;
    }

    private static Map<Object, ChangeType> entries(DiffNode n) {
        Map<Object, ChangeType> res = new HashMap<Object, ChangeType>();
        for (Object o : n.getChildren()) {
            DiffNode c = (DiffNode) o;
            Object key;
            if (c instanceof MapEntryDiffNode) {
                MapEntryDiffNode m = (MapEntryDiffNode) c;
                // A map entry is keyed by its source key, or by the destination key when the entry
                // is only in the destination.
                key = (m.getSrc() != null ? m.getSrc() : m.getDest()).getKey().getObject();
            } else {
                assertTrue(c instanceof CollectionEntryDiffNode);
                Object e = (c.getSrc() != null ? c.getSrcDataNode() : c.getDestDataNode()).getObject();
                // A collection entry is keyed by I's id or N's name, other entries by themselves,
                // null included.
                key = e instanceof I ? ((I) e).getId() : e instanceof N ? ((N) e).getName() : e;
            }
            // Two children with one key would overwrite each other in the map, so a repeat fails
            // the test.
            assertFalse(res.containsKey(key));
            res.put(key, c.getChangeType());
        }
        return res;
    }

    /** J7: equal graphs give no difference; a changed String gives one OneToOneDiffNode MODIFY. */
    @Test
    public void equalGraphsAndChangedString() {
        // Equal names and B values give no difference; then only name differs, so the root is
        // MODIFY with exactly that one child.
        assertTrue(diff(a("x", new B(1, "c")), a("x", new B(1, "c"))).isNoDifference());
        Diff d = diff(a("x", null), a("y", null));
        assertEquals(ChangeType.MODIFY, d.getRoot().getChangeType());
        assertEquals(1, d.getRoot().getChildren().size());
        DiffNode n = node(d, "name");
        assertTrue(n instanceof OneToOneDiffNode);
        assertEquals(ChangeType.MODIFY, n.getChangeType());
        assertSame(n, d.getRoot().getChildren().get(0));
    }

    /** Values ADD/DELETE; beans ADD with every set value, DELETE without children, MODIFY with child, REPLACE on another identifier. */
    @Test
    public void valuesAndBeans() {
        Diff d = diff(a(null, null), a("y", new B(1, "c")));
        assertEquals(ChangeType.ADD, node(d, "name").getChangeType());
        assertEquals(ChangeType.ADD, node(d, "b").getChangeType());
        // An added bean has an ADD child for each set value, here id 1 and city c.
        assertEquals(2, node(d, "b").getChildren().size());
        d = diff(a("x", new B(1, "c")), a(null, null));
        assertEquals(ChangeType.DELETE, node(d, "name").getChangeType());
        assertEquals(ChangeType.DELETE, node(d, "b").getChangeType());
        // A deleted bean has no child nodes.
        assertTrue(node(d, "b").getChildren().isEmpty());
        d = diff(a("x", new B(1, "c")), a("x", new B(1, "d")));
        assertEquals(ChangeType.MODIFY, node(d, "b").getChangeType());
        // Same id 1 with city changed gives MODIFY with only the city child.
        assertEquals(1, node(d, "b").getChildren().size());
        assertEquals(ChangeType.MODIFY, node(d, "b.city").getChangeType());
        d = diff(a("x", new B(1, "c")), a("x", new B(2, "c")));
        DiffNode b = node(d, "b");
        // Ids 1 and 2 mean another bean: REPLACE, with ADD children for the new bean's id and
        // city.
        assertEquals(ChangeType.REPLACE, b.getChangeType());
        assertEquals(2, b.getChildren().size());
        for (Object c : b.getChildren()) {
            assertEquals(ChangeType.ADD, ((DiffNode) c).getChangeType());
        }
    }

    /** Unordered collections: identified beans, unidentified beans, strings (a null added) and arrays; a collection ADD and DELETE. */
    @Test
    public void collections() {
        Diff d = diff(lists(Arrays.asList(new I(1, "a"), new I(2, "b"), new I(4, "d")), Arrays.asList("a", "b"),
                new String[] {"a", "b"}, Arrays.asList(new N("p"), new N("q"))),
                lists(Arrays.asList(new I(4, "d"), new I(3, "c"), new I(1, "z")), Arrays.asList("b", "c", null),
                new String[] {"c", "b"}, Arrays.asList(new N("q"), new N("r"))));
        // Items match by id, order ignored: 1 changed, 2 only in the destination, 3 only in the
        // source, 4 equal and so absent.
        assertEquals(map(1, ChangeType.MODIFY, 2, ChangeType.DELETE, 3, ChangeType.ADD), entries(node(d, "items")));
        // items[0] is the destination entry with id 1; its v node holds source value z, and the
        // entry node carries just that child.
        DiffNode v = node(d, "items[0].v");
        assertEquals("z", v.getNotConvertedSrcObject());
        assertEquals(ChangeType.MODIFY, v.getParent().getChangeType());
        assertEquals(1, v.getParent().getChildren().size());
        // Strings match by value: a removed, c added, the source's null added too, b in both and
        // absent.
        assertEquals(map("a", ChangeType.DELETE, "c", ChangeType.ADD, null, ChangeType.ADD), entries(node(d, "tags")));
        // The array is compared like the list, without regard to order.
        assertEquals(map("a", ChangeType.DELETE, "c", ChangeType.ADD), entries(node(d, "arr")));
        assertEquals(map("p", ChangeType.DELETE, "r", ChangeType.ADD), entries(node(d, "ns")));
        assertEquals(ChangeType.MODIFY, node(d, "tags").getChangeType());
        // A null destination list gives an ADD whose entry is added with both properties; a null
        // source list gives a DELETE with no entry children.
        d = diff(lists(null, Arrays.asList("a"), null, null), lists(Arrays.asList(new I(1, "a")), null, null, null));
        assertEquals(ChangeType.ADD, node(d, "items").getChangeType());
        assertEquals(map(1, ChangeType.ADD), entries(node(d, "items")));
        assertEquals(2, ((DiffNode) node(d, "items").getChildren().get(0)).getChildren().size());
        assertEquals(ChangeType.DELETE, node(d, "tags").getChangeType());
        assertTrue(node(d, "tags").getChildren().isEmpty());
    }

    private static A withMap(Object... kv) {
        A res = new A();
        res.map = new HashMap<String, Integer>();
        for (int i = 0; i < kv.length; i += 2) {
            res.map.put((String) kv[i], (Integer) kv[i + 1]);
        }
        return res;
    }

    /** Maps: keys added, removed and changed (also to and from null values) give MapEntryDiffNodes. */
    @Test
    public void maps() {
        Diff d = diff(withMap("a", 1, "b", 2, "k", 5, "n", 6, "u", null),
                withMap("b", 3, "c", 4, "k", 5, "n", null, "o", null, "u", 7));
        assertEquals(ChangeType.MODIFY, node(d, "map").getChangeType());
        // Per key: a only in the destination DELETE, b 2 to 3 MODIFY, c ADD, k equal and absent, n
        // 6 to null MODIFY, o new with a null value ADD, u null to 7 ADD.
        assertEquals(map("a", ChangeType.DELETE, "b", ChangeType.MODIFY, "c", ChangeType.ADD, "n", ChangeType.MODIFY,
                "o", ChangeType.ADD, "u", ChangeType.ADD), entries(node(d, "map")));
    }

    private static M m(String city, String full, String name, long num) {
        M res = new M();
        res.city = city; res.full = full; res.name = name; res.num = num;
        return res;
    }

    /** @Mapping, @MapFromMany with converter (none throws), EQUAL_TO_DESTINATION_MARKER, Integer to primitive long. */
    @Test
    public void mappingAndConverters() {
        A src = a("y", new B(1, "Oslo"));
        src.num = 7;
        // Destination M(Rome, y-7, x, 7) against source A(y, Oslo, num 7): only city differs,
        // since full converts to y-7, num 7 is equal and C's marker hides name.
        Diff d = diff(m("Rome", "y-7", "x", 7L), src);
        assertEquals(1, d.getRoot().getChildren().size());
        DiffNode city = node(d, "city");
        assertEquals(ChangeType.MODIFY, city.getChangeType());
        // The source side of the city node is the path b.city, and a lookup by that source
        // property finds the same node.
        assertEquals("b.city", ((PropertyRef) city.getSrc()).getPathFromParent());
        assertSame(city, d.findDiffNodeBySrcProperty(srcSnapshot.getSingleProperty("b.city")));
        // Now full is x-7 against y-7 and num 5 against 7: full is a ManyToOneDiffNode with
        // converted value y-7, and num's converted source is Long 7.
        d = diff(m("Oslo", "x-7", "y", 5L), src);
        DiffNode full = node(d, "full");
        assertTrue(full instanceof ManyToOneDiffNode);
        assertEquals(ChangeType.MODIFY, full.getChangeType());
        assertEquals("y-7", full.getConvertedSrcObject().getObject());
        assertEquals(Long.valueOf(7), node(d, "num").getConvertedSrcObject().getObject());
        // name has no node because convertTo reports it equal to the destination.
        assertNull(node(d, "name"));
        assertTrue(diff(m("Oslo", "y-7", "x", 7L), src).isNoDifference());
        fails(DiffCreationException.class, new M2(), src);
    }

    /** Root values of other types go through the root converter, none throws; findDiffFrom's configuration is the root's. */
    @Test
    public void typeConversionAndConfiguration() {
        // Long 5 against Integer 7: the source converts to Long 7 and the root is MODIFY; 7L
        // against 7 is equal after conversion.
        Diff d = diff(5L, 7);
        assertEquals(ChangeType.MODIFY, d.getRoot().getChangeType());
        assertEquals(Long.valueOf(7), d.getRoot().getConvertedSrcObject().getObject());
        assertTrue(diff(7L, 7).isNoDifference());
        // The default configuration can't turn an Integer into a Boolean, so diff creation throws.
        fails(DiffCreationException.class, Boolean.TRUE, 7);
        // cfg converts any source to Boolean, true above zero; passed to findDiffFrom it becomes
        // the root's configuration, and 7 equals TRUE.
        Configuration cfg = new Configuration("c", context.getRootConfiguration());
        cfg.addTypeConverter(new TypeConverter() {
            public boolean canConvert(Class from, Class to) { return to == Boolean.class; }
            public Object convert(Class to, Object v, OperationContextInfo ci) { return ((Integer) v) > 0; }
        });
        d = context.createSnapshot(Boolean.TRUE).findDiffFrom(context.createSnapshot(7), cfg);
        assertSame(cfg, d.getRoot().getConfiguration(context));
        assertTrue(d.isNoDifference());
        assertEquals(Boolean.TRUE, d.getRoot().getConvertedSrcObject().getObject());
    }

    private static S s(String name, String... tags) {
        S res = new S();
        res.name = name; res.tags = Arrays.asList(tags);
        return res;
    }

    private static A t(String name, String... tags) {
        A res = a(name, null);
        res.tags = Arrays.asList(tags);
        return res;
    }

    private static boolean skipped(DiffNode n, Object entry) {
        for (Object o : n.getChildren()) {
            DiffNode c = (DiffNode) o;
            if (entry.equals((c.getSrc() != null ? c.getSrcDataNode() : c.getDestDataNode()).getObject())) {
                return c.isSkip();
            }
        }
        throw new AssertionError(entry);
    }

    /** Skips of the source property and of the destination one mark the node SKIPPED and change no parent. */
    @Test
    public void skips() {
        // Source S has name null and adds b: the name DELETE and the b ADD are both skipped, so
        // there is no difference.
        Diff d = diff(t("x", "a"), s(null, "a", "b"));
        assertTrue(d.isNoDifference());
        assertEquals(ChangeType.DELETE, node(d, "name").getChangeType());
        assertTrue(node(d, "name").isSkip());
        // S is the destination now, so its source-side skips are ignored: the DELETE of name and
        // the ADD of b stand.
        d = diff(s("x", "a"), t(null, "a", "b"));
        assertFalse(node(d, "name").isSkip());
        assertEquals(map("b", ChangeType.ADD), entries(node(d, "tags")));
        assertFalse(skipped(node(d, "tags"), "b"));
        // The destination S skips the MODIFY of name and the DELETE of a, while the ADD of b stays
        // and tags is still MODIFY.
        d = diff(s("x", "a"), t("y", "b"));
        assertTrue(node(d, "name").isSkip());
        DiffNode tags = node(d, "tags");
        assertEquals(ChangeType.MODIFY, tags.getChangeType());
        assertEquals(map("a", ChangeType.DELETE, "b", ChangeType.ADD), entries(tags));
        assertTrue(skipped(tags, "a"));
        assertFalse(skipped(tags, "b"));
        // Skipped nodes print with SKIPPED before their change type.
        assertTrue(d.toString().contains("SKIPPED DELETE {"));
        // Source S only skips DELETE, so a MODIFY of name is not skipped.
        d = diff(t("x", "a"), s("y", "a"));
        assertFalse(node(d, "name").isSkip());
    }

    /**
     * Replaces the context and makes the items adviser answer the same type for every entry.
     */
    private void advise(final ChangeType type) {
        context = new MergingContext();
        context.getBeanClassMetadata(A.class).getBeanClassMetadata(BeanClassMetadataSourceType.CUSTOM, A.class)
                .property("items").setContainerEntryChangeTypeAdviser(new IContainerEntryChangeTypeAdviser() {
                    public ChangeType adviceChangeType(Object entry) { return type; }
                });
    }

    /** An adviser's DELETE deletes the matched entry, ADD adds though one matches; MODIFY with no match throws. */
    @Test
    public void adviser() {
        advise(ChangeType.DELETE);
        Diff d = diff(lists(Arrays.asList(new I(1, "a"), new I(2, "b")), null, null, null),
                lists(Arrays.asList(new I(1, "a")), null, null, null));
        // With DELETE advised, entry 1, held by both lists, is deleted like the destination-only
        // entry 2.
        assertEquals(map(1, ChangeType.DELETE, 2, ChangeType.DELETE), entries(node(d, "items")));
        advise(ChangeType.ADD);
        d = diff(lists(Arrays.asList(new I(1, "a")), null, null, null), lists(Arrays.asList(new I(1, "a")), null, null, null));
        List<DiffNode> added = node(d, "items").getChildren();
        // With ADD advised, matching id 1 is ignored: the source entry is added and the
        // destination one deleted, in that order.
        assertEquals(2, added.size());
        assertEquals(ChangeType.ADD, added.get(0).getChangeType());
        assertEquals(ChangeType.DELETE, added.get(1).getChangeType());
        advise(ChangeType.MODIFY);
        // MODIFY needs a matching destination entry; ids 1 and 2 don't match, so
        // ContainerEntryAdviceException is thrown.
        fails(ContainerEntryAdviceException.class, lists(Arrays.asList(new I(1, "a")), null, null, null),
                lists(Arrays.asList(new I(2, "a")), null, null, null));
    }

    /**
     * p with an optional child whose parent points back to p, closing a cycle.
     */
    private static N cyclic(String childName) {
        N p = new N("p");
        if (childName != null) {
            p.child = new N(childName);
            p.child.parent = p;
        }
        return p;
    }

    /** A parent/child back-reference ends, whether the child is changed, added or equal; a bean shared by two properties is compared twice. */
    @Test
    public void cycle() {
        // Child names a and b differ: child is MODIFY with a single name child, and the
        // back-reference to p adds no node.
        Diff d = diff(cyclic("a"), cyclic("b"));
        assertEquals(ChangeType.MODIFY, node(d, "child").getChangeType());
        assertEquals(1, node(d, "child").getChildren().size());
        assertEquals(ChangeType.MODIFY, node(d, "child.name").getChangeType());
        // A null destination child gives ADD for the source child, whose parent points back to p.
        assertEquals(ChangeType.ADD, node(diff(cyclic(null), cyclic("b")), "child").getChangeType());
        assertTrue(diff(cyclic("a"), cyclic("a")).isNoDifference());
        N dest = cyclic("a");
        // parent now points to p's own child, so one bean is reached through child and through
        // parent, and both nodes report MODIFY.
        dest.parent = dest.child;
        N src = cyclic("b");
        src.parent = src.child;
        d = diff(dest, src);
        assertEquals(ChangeType.MODIFY, node(d, "child").getChangeType());
        assertEquals(ChangeType.MODIFY, node(d, "parent").getChangeType());
    }

    /** Beans of configurations from two branches throw MultipleConfigurationException. */
    @Test
    public void multipleConfigurations() {
        context.addConfiguration(new Configuration("a", context.getRootConfiguration()));
        context.addConfiguration(new Configuration("b", context.getRootConfiguration()));
        // Destination uses a and source b, siblings under the root, so no single configuration
        // fits the pair.
        fails(MultipleConfigurationException.class, new Ca(), new Cb());
    }

    /**
     * Counts visited nodes; the callback returns command at the node at and NEXT everywhere else.
     */
    private int visit(Diff d, final DiffNode at, final VisitorNavigationCommand command) {
        final List<DiffNode> seen = new ArrayList<DiffNode>();
        d.visit(new IVisitorCallback() {
            public VisitorNavigationCommand onVisit(DiffNode n) {
                seen.add(n);
                return n == at ? command : VisitorNavigationCommand.NEXT;
            }
        });
        return seen.size();
    }

    /** J8: visit with NEXT, NEXT_SIBLING and STOP (children b, then name; b has child city). */
    @Test
    public void visit() {
        // The tree is visited in the order root, b, city, name.
        Diff d = diff(a("x", new B(1, "c")), a("y", new B(1, "d")));
        DiffNode b = node(d, "b");
        // NEXT visits all four nodes.
        assertEquals(4, visit(d, b, VisitorNavigationCommand.NEXT));
        // NEXT_SIBLING at b skips city: root, b, name.
        assertEquals(3, visit(d, b, VisitorNavigationCommand.NEXT_SIBLING));
        // STOP at b ends after root and b.
        assertEquals(2, visit(d, b, VisitorNavigationCommand.STOP));
        // NEXT_SIBLING at the root skips all its children, so only the root is counted.
        assertEquals(1, visit(d, d.getRoot(), VisitorNavigationCommand.NEXT_SIBLING));
        // STOP at city ends after root, b and city.
        assertEquals(3, visit(d, node(d, "b.city"), VisitorNavigationCommand.STOP));
    }

    /** J8: find nodes by dest and src property; toString prints change types, dest/src lines and identifiers. */
    @Test
    public void findAndPrint() {
        Diff d = diff(a("x", new B(1, "c")), a("y", new B(1, "d")));
        DiffNode city = node(d, "b.city");
        assertEquals(ChangeType.MODIFY, city.getChangeType());
        assertSame(city, d.findDiffNodeBySrcProperty(srcSnapshot.getSingleProperty("b.city")));
        // b.id is equal on both sides, so neither lookup finds a node.
        assertNull(d.findDiffNodeBySrcProperty(srcSnapshot.getSingleProperty("b.id")));
        assertNull(node(d, "b.id"));
        String text = d.toString();
        // The print opens with the root change type and its dest and src object lines, then nests
        // each child three spaces deeper.
        assertTrue(text.startsWith("MODIFY {\n   dest object : "), text);
        assertTrue(text.contains("\n   src object  : "), text);
        assertTrue(text.contains("   MODIFY {\n      dest property : String name = \"x\"\n"
                + "      src property  : String name = \"y\"\n   }\n"), text);
        // A bean with an identifier prints its value, here 1.
        assertTrue(text.contains("[identifier = 1]"), text);
    }

    /** Entries and keys are converted to the destination entry and key classes before matching. */
    @Test
    public void containerConversion() {
        // Integer entries 2 and 1 become Long and match 1L and 2L whatever their order, so no
        // difference.
        assertTrue(diff(new ArrayList<Long>(Arrays.asList(1L, 2L)), new ArrayList<Integer>(Arrays.asList(2, 1))).isNoDifference());
        Map<Long, String> dest = new HashMap<Long, String>();
        dest.put(1L, "a");
        Map<Integer, String> src = new HashMap<Integer, String>();
        src.put(1, "a");
        src.put(2, "b");
        // Key 1 converts to 1L and matches, so the only child is the ADD of key 2, whose converted
        // key is Long 2.
        Diff d = diff(dest, src);
        assertEquals(1, d.getRoot().getChildren().size());
        MapEntryDiffNode e = (MapEntryDiffNode) d.getRoot().getChildren().get(0);
        assertEquals(ChangeType.ADD, e.getChangeType());
        assertEquals(Long.valueOf(2), e.getConvertedSrcKey().getObject());
    }
}
