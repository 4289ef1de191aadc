/*
 * Tests the snapshot API by building small fixture beans, passing them to a fresh MergingContext's
 * createSnapshot and asserting on the resulting tree of bean, collection and map nodes and their
 * properties. Fixtures are static nested classes with getter/setter pairs, so bean introspection
 * finds their properties; annotated fixtures drive the metadata tests. Every test builds its own
 * MergingContext, so configurations and metadata set in code in one test do not reach another. The
 * helpers read root property names, fetch the metadata that is set in code, and assert that
 * createSnapshot throws.
 */
package net.sf.norlarex.jom.snapshot;

import static org.junit.jupiter.api.Assertions.*;

import java.beans.PropertyDescriptor;
import java.util.*;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import net.sf.norlarex.jom.MergingContext;
import net.sf.norlarex.jom.annotations.*;
import net.sf.norlarex.jom.configuration.Configuration;
import net.sf.norlarex.jom.configuration.bean.*;
import net.sf.norlarex.jom.converters.PropertyConverter;
import net.sf.norlarex.jom.diff.ChangeType;
import net.sf.norlarex.jom.diff.apply.PropertyChangeEvent;
import net.sf.norlarex.jom.info.OperationContextInfo;
import net.sf.norlarex.jom.snapshot.creation.SnapshotCreationException;

public class SnapshotTest {

    /**
     * Entry bean for list fixtures; the public no-argument constructor sits beside the
     * one-argument one used to fill Person.items.
     */
    public static class Item { String name; public Item() {} Item(String n) { name = n; }
        public String getName() { return name; } public void setName(String v) { name = v; } }
    /**
     * The default city "Oslo" is what propertiesByPath expects to find through the path
     * "address.city".
     */
    public static class Addr { String city = "Oslo"; public String getCity() { return city; } public void setCity(String v) { city = v; } }
    /**
     * Holds one property of each node kind: plain values, a nested bean, a null bean (none), a
     * generic list, a primitive array and a generic map; child and parent form a cycle once
     * person() links them.
     */
    public static class Person {
        String name = "Ann"; int age = 7; Addr address = new Addr(); Person child, parent; Item none;
        List<Item> items = new ArrayList<Item>(Arrays.asList(new Item("a"), new Item("b")));
        int[] codes = {1, 2}; Map<String, Integer> scores = new LinkedHashMap<String, Integer>();
        public String getName() { return name; } public void setName(String v) { name = v; }
        public int getAge() { return age; } public void setAge(int v) { age = v; }
        public Addr getAddress() { return address; } public void setAddress(Addr v) { address = v; }
        public Person getChild() { return child; } public void setChild(Person v) { child = v; }
        public Person getParent() { return parent; } public void setParent(Person v) { parent = v; }
        public Item getNone() { return none; } public void setNone(Item v) { none = v; }
        public List<Item> getItems() { return items; } public void setItems(List<Item> v) { items = v; }
        public int[] getCodes() { return codes; } public void setCodes(int[] v) { codes = v; }
        public Map<String, Integer> getScores() { return scores; } public void setScores(Map<String, Integer> v) { scores = v; }
    }
    /**
     * Self-referencing class: a two-node ring gives a cycle, and a single instance has a null
     * next.
     */
    public static class Node { Node next; public Node getNext() { return next; } public void setNext(Node v) { next = v; } }
    public static class Nested { List<List<String>> lists = new ArrayList<List<String>>(Arrays.asList(Arrays.asList("x")));
        Map<String, List<Integer>> groups = new HashMap<String, List<Integer>>(); @CollectionEntryClass(Item.class) List raw = new ArrayList();
        public List<List<String>> getLists() { return lists; } public void setLists(List<List<String>> v) { lists = v; }
        public Map<String, List<Integer>> getGroups() { return groups; } public void setGroups(Map<String, List<Integer>> v) { groups = v; }
        public List getRaw() { return raw; } public void setRaw(List v) { raw = v; } }
    /**
     * The annotation names Item while the generic type says String; the test expects this clash to
     * throw only when lazy properties are loaded.
     */
    public static class BadEntry { @CollectionEntryClass(Item.class) List<String> s; public List<String> getS() { return s; } public void setS(List<String> v) { s = v; } }
    /**
     * Converter fixture: convertTo hands back its input and convertFrom returns null; tests only
     * check that its class is recorded on the property.
     */
    public static class Conv implements PropertyConverter {
        public Object convertFrom(List<Object> v, OperationContextInfo c) { return null; }
        public Object convertTo(Object v, OperationContextInfo c) { return v; } }
    public static class Ann {
        String secret; long id = 5; @CollectionEntryClass(Item.class) List list; @MapKeyValueClasses(keyClass = String.class, valueClass = Integer.class) Map map;
        @Converter(Conv.class) String conv; @Mapping("a.b") String mapped; @MapFromMany(srcProperties = {"x", "y"}) String many;
        @SkipPropertyChanges(ChangeType.ADD) @SkipPropertyChangesOnDest(ChangeType.DELETE) String sp;
        @SkipContainerEntryChanges(ChangeType.MODIFY) @SkipContainerEntryChangesOnDest(ChangeType.REPLACE) List<Item> sc;
        @Skip public String getSecret() { return secret; } public void setSecret(String v) { secret = v; }
        public long getId() { return id; } @Identifier public void setId(long v) { id = v; }
        public List getList() { return list; } public void setList(List v) { list = v; }
        public Map getMap() { return map; } public void setMap(Map v) { map = v; }
        public String getConv() { return conv; } public void setConv(String v) { conv = v; }
        public String getMapped() { return mapped; } public void setMapped(String v) { mapped = v; }
        public String getMany() { return many; } public void setMany(String v) { many = v; }
        public String getSp() { return sp; } public void setSp(String v) { sp = v; }
        public List<Item> getSc() { return sc; } public void setSc(List<Item> v) { sc = v; }
        /**
         * Bound to the "conv" property; the test expects it to be that property's only internal
         * listener, with the Ann instance as the listener object.
         */
        @OnPropertyChange(destProperty = "conv") public void onConv(PropertyChangeEvent e) {}
        @OnBeanMappingStarted public void started() {} @OnBeanMappingFinished public void finished() {}
    }
    /**
     * Base with a single int property "a", shared by the configuration and listener fixtures.
     */
    public static class Plain { int a; public int getA() { return a; } public void setA(int v) { a = v; } }
    /**
     * Refers to configuration id "x", which configurationUsed adds to one context before
     * snapshotting.
     */
    @ConfigurationUsed("x") public static class InX extends Plain {}
    /**
     * Refers to "zz", which no test adds, so snapshotting it is expected to fail.
     */
    @ConfigurationUsed("zz") public static class InZ extends Plain {}
    /**
     * LSub inherits this listener; the test expects it to be attached once, not once per class in
     * the hierarchy.
     */
    public static class LBase extends Plain { @OnPropertyChange(destProperty = "a") public void on(PropertyChangeEvent e) {} }
    public static class LSub extends LBase {}
    /**
     * Invalid listener fixtures, each expected to make createSnapshot throw: a String parameter
     * instead of PropertyChangeEvent, a destProperty with no such property, a start method that
     * takes an argument, and two start methods.
     */
    public static class BadArg extends Plain { @OnPropertyChange(destProperty = "a") public void on(String e) {} }
    public static class BadPath extends Plain { @OnPropertyChange(destProperty = "nope") public void on(PropertyChangeEvent e) {} }
    public static class BadStart extends Plain { @OnBeanMappingStarted public void st(int x) {} }
    public static class TwoStart extends Plain { @OnBeanMappingStarted public void s1() {} @OnBeanMappingStarted public void s2() {} }
    /**
     * Annotations make a skipped, b the identifier and d mapped to "q";
     * customMetadataWinsOverAnnotations reverses each of these in code.
     */
    public static class Cm { String a = "a", b = "b", c = "c", d = "d";
        @Skip public String getA() { return a; } public void setA(String v) { a = v; }
        @Identifier public String getB() { return b; } public void setB(String v) { b = v; }
        public String getC() { return c; } public void setC(String v) { c = v; }
        @Mapping("q") public String getD() { return d; } public void setD(String v) { d = v; } }
    /**
     * Two Date properties and one String, so a class-matched rule and name-matched rules can be
     * set against each other.
     */
    public static class Dt { Date d1 = new Date(), d2 = new Date(); String s = "s";
        public Date getD1() { return d1; } public void setD1(Date v) { d1 = v; }
        public Date getD2() { return d2; } public void setD2(Date v) { d2 = v; }
        public String getS() { return s; } public void setS(String v) { s = v; } }
    /**
     * id defaults to "7"; SubM adds nothing, so any metadata it shows must come from SupM.
     */
    public static class SupM { String id = "7", v; public String getId() { return id; } public void setId(String x) { id = x; }
        public String getV() { return v; } public void setV(String x) { v = x; } }
    public static class SubM extends SupM {}
    /**
     * Each of foo and bar has a boolean "<name>Specified" flag; fooSpecified defaults to false and
     * barSpecified to true, so a resolver that appends "Specified" keeps bar and drops foo.
     */
    public static class Sf { String foo = "a", bar = "b"; boolean fooSpecified, barSpecified = true;
        public String getFoo() { return foo; } public void setFoo(String v) { foo = v; } public String getBar() { return bar; } public void setBar(String v) { bar = v; }
        public boolean isFooSpecified() { return fooSpecified; } public void setFooSpecified(boolean v) { fooSpecified = v; }
        public boolean isBarSpecified() { return barSpecified; } public void setBarSpecified(boolean v) { barSpecified = v; } }

    /**
     * The flag here is an int rather than a boolean, which the test expects to throw.
     */
    public static class Sf2 { String foo; int fooSpecified; public String getFoo() { return foo; } public void setFoo(String v) { foo = v; }
        public int getFooSpecified() { return fooSpecified; } public void setFooSpecified(int v) { fooSpecified = v; } }

    /**
     * Links child.parent back to the root, giving the cycle root -> child -> root; the
     * LinkedHashMap keeps scores in insertion order, "a"=1 then "b"=2.
     */
    private static Person person() {
        Person p = new Person(); p.child = new Person(); p.child.parent = p;
        p.scores.put("a", 1); p.scores.put("b", 2);
        return p;
    }

    /**
     * Collects only top-level property names of a bean root; the cast fails if the root is not a
     * BeanDataNode, and the HashSet makes assertions ignore order.
     */
    private static Set<String> names(Snapshot s) {
        Set<String> res = new HashSet<String>();
        for (Property p : ((BeanDataNode) s.getRoot()).getContent()) {
            res.add(p.getName());
        }
        return res;
    }

    /**
     * Returns the CUSTOM-source metadata for cls, where settings made in code live; tests expect
     * these to override annotations.
     */
    private static BeanClassMetadata custom(MergingContext c, Class cls) {
        return c.getBeanClassMetadata(cls).getBeanClassMetadata(BeanClassMetadataSourceType.CUSTOM, cls);
    }

    /**
     * The anonymous Executable needs the final parameters to call createSnapshot(o) inside
     * assertThrows.
     */
    private static <T extends Throwable> void fails(Class<T> type, final MergingContext c, final Object o) {
        assertThrows(type, new Executable() { public void execute() { c.createSnapshot(o); } });
    }

    /** J1: a bean graph with values, a nested bean, containers, a null bean and a cycle; a root list with a hint. */
    @Test
    public void snapshotsBeanGraph() {
        MergingContext c = new MergingContext();
        Person p = person();
        // loadLazyProperties returns the same snapshot, so it can be chained; it forces the nodes
        // that are otherwise built only on demand.
        Snapshot s = c.createSnapshot(p).loadLazyProperties();
        BeanDataNode root = (BeanDataNode) s.getRoot();
        assertSame(p, root.getObject());
        assertEquals("Ann", s.getSingleProperty("name").getReferencedNode().getObject());
        assertEquals(7, s.getSingleProperty("age").getReferencedNode().getObject());
        assertTrue(s.getSingleProperty("address").getReferencedNode() instanceof BeanDataNode);
        CollectionDataNode items = (CollectionDataNode) s.getSingleProperty("items").getReferencedNode();
        // The entry class comes from the generic type List<Item>, since there is no annotation.
        assertEquals(Item.class, items.getCollectionEntryClass());
        assertEquals(2, items.getContent().size());
        CollectionDataNode codes = (CollectionDataNode) s.getSingleProperty("codes").getReferencedNode();
        // Primitive array entries come back boxed: index 1 of {1, 2} gives 2.
        assertEquals(2, codes.getContent().get(1).getObject());
        MapDataNode scores = (MapDataNode) s.getSingleProperty("scores").getReferencedNode();
        assertEquals(String.class, scores.getKeyClass());
        assertEquals(Integer.class, scores.getValueClass());
        assertEquals(2, scores.getContent().size());
        DataNode none = s.getSingleProperty("none").getReferencedNode();
        // A null bean property still gets a BeanDataNode, flagged as a null object and holding no
        // object.
        assertTrue(none instanceof BeanDataNode && none.isNullObject());
        assertNull(none.getObject());
        // The path "child.parent" leads back to the very same root node, so the cycle is shared by
        // node identity and not copied.
        assertSame(root, s.getSingleProperty("child.parent").getReferencedNode());
        String text = s.toString();
        assertTrue(text.contains("Item [null object]"), text);
        assertTrue(text.contains("String name = <lazy node>"), text);
        assertTrue(text.contains("Recursion detected"), text);

        // An empty list has no entries to infer a class from, so the ROOT_COLLECTION_ENTRY_CLASS
        // hint supplies it; the child prototype is then an Item bean node.
        Map<String, Object> hints = new HashMap<String, Object>();
        hints.put("ROOT_COLLECTION_ENTRY_CLASS", Item.class);
        CollectionDataNode list = (CollectionDataNode) c.createSnapshot(new ArrayList<Object>(), hints).getRoot();
        assertEquals(Item.class, list.getCollectionEntryClass());
        assertEquals(Item.class, list.getChildPrototype().getObjectClass());
        assertTrue(list.getChildPrototype() instanceof BeanDataNode);
    }

    /** Root hints for a map and for a null root; entry classes inferred without a hint; Object entries keep their values. */
    @Test
    public void rootHintsAndInferredClasses() {
        MergingContext c = new MergingContext();
        Map<String, Object> hints = new HashMap<String, Object>();
        hints.put("ROOT_MAP_KEY_CLASS", Long.class);
        hints.put("ROOT_MAP_VALUE_CLASS", Item.class);
        // As with lists, ROOT_MAP_KEY_CLASS and ROOT_MAP_VALUE_CLASS give an empty root map its
        // key and value classes.
        MapDataNode map = (MapDataNode) c.createSnapshot(new HashMap<Object, Object>(), hints).getRoot();
        assertEquals(Long.class, map.getKeyClass());
        assertEquals(Item.class, map.getValueClass());
        // ROOT_OBJECT_TYPE gives a null root a class, so its bean properties ("city") still exist
        // on the snapshot.
        hints.put("ROOT_OBJECT_TYPE", Addr.class);
        Snapshot nul = c.createSnapshot(null, hints);
        assertTrue(nul.getRoot().isNullObject());
        assertEquals(Addr.class, nul.getRoot().getObjectClass());
        assertNotNull(nul.getSingleProperty("city"));
        // With no hint the entry class is inferred from the entries: Integer and Long are expected
        // to give their common superclass Number.
        CollectionDataNode mixed = (CollectionDataNode) c.createSnapshot(Arrays.asList(1, 2L)).getRoot();
        assertEquals(Number.class, mixed.getCollectionEntryClass());
        // String and Integer only share Object, yet each entry keeps its own class and value.
        CollectionDataNode any = (CollectionDataNode) c.createSnapshot(Arrays.<Object>asList("a", 1)).getRoot();
        assertEquals(Object.class, any.getCollectionEntryClass());
        assertEquals(String.class, any.getContent().get(0).getObjectClass());
        assertEquals(1, any.getContent().get(1).getValue());
        // An empty list with no hint falls back to Object.
        CollectionDataNode empty = (CollectionDataNode) c.createSnapshot(new ArrayList<Object>()).getRoot();
        assertEquals(Object.class, empty.getCollectionEntryClass());
    }

    /** Entry, key and value classes of nested generic containers and of annotated raw ones; a wrong entry class throws. */
    @Test
    public void containerClassesOfProperties() {
        MergingContext c = new MergingContext();
        Snapshot s = c.createSnapshot(new Nested()).loadLazyProperties();
        CollectionDataNode lists = (CollectionDataNode) s.getSingleProperty("lists").getReferencedNode();
        // The outer entry class is the raw List, and each inner list becomes its own
        // CollectionDataNode.
        assertEquals(List.class, lists.getCollectionEntryClass());
        assertTrue(lists.getContent().get(0) instanceof CollectionDataNode);
        assertEquals(List.class, ((MapDataNode) s.getSingleProperty("groups").getReferencedNode()).getValueClass());
        assertEquals(Item.class, ((CollectionDataNode) s.getSingleProperty("raw").getReferencedNode()).getCollectionEntryClass());
        BadEntry bad = new BadEntry();
        // Creating the snapshot succeeds; the entry-class clash only shows when the lazy property
        // nodes are built.
        final Snapshot b = c.createSnapshot(bad);
        assertThrows(SnapshotCreationException.class, new Executable() { public void execute() { b.loadLazyProperties(); } });
    }

    /** J2: each property annotation, on a getter, a setter or a field, shows on the snapshot. */
    @Test
    public void annotationsSteerSnapshot() {
        Ann a = new Ann();
        Snapshot s = new MergingContext().createSnapshot(a);
        BeanDataNode root = (BeanDataNode) s.getRoot();
        // @Skip on the getter removes "secret" from the root's properties.
        assertFalse(names(s).contains("secret"));
        // @Identifier on the setter makes id the identifier; its value is the boxed long 5L.
        assertEquals(5L, root.getIdentifier());
        assertEquals(Item.class, ((CollectionDataNode) s.getSingleProperty("list").getReferencedNode()).getCollectionEntryClass());
        MapDataNode map = (MapDataNode) s.getSingleProperty("map").getReferencedNode();
        assertEquals(String.class, map.getKeyClass());
        assertEquals(Integer.class, map.getValueClass());
        assertEquals(Conv.class, s.getSingleProperty("conv").getConverter().getConverterClass());
        // @Mapping gives one path, while @MapFromMany gives its source properties in declared
        // order.
        assertEquals(Arrays.asList("a.b"), s.getSingleProperty("mapped").getMapping().getPaths());
        assertEquals(Arrays.asList("x", "y"), s.getSingleProperty("many").getMapping().getPaths());
        Property sp = s.getSingleProperty("sp");
        assertEquals(Arrays.asList(ChangeType.ADD), sp.getSkippedPropertyChanges());
        assertEquals(Arrays.asList(ChangeType.DELETE), sp.getSkippedPropertyChangesOnDest());
        Property sc = s.getSingleProperty("sc");
        assertEquals(Arrays.asList(ChangeType.MODIFY), sc.getSkippedContainerEntryChanges());
        assertEquals(Arrays.asList(ChangeType.REPLACE), sc.getSkippedContainerEntryChangesOnDest());
        // The snapshot text lists the skip rules next to each property.
        assertTrue(s.toString().contains("[Skip: ADD for property]"));
        assertEquals(1, s.getSingleProperty("conv").getInternalListeners().size());
        assertSame(a, s.getSingleProperty("conv").getInternalListeners().get(0).getListener());
        assertEquals("onConv", s.getSingleProperty("conv").getInternalListeners().get(0).getMethod().getName());
        // A property with no listeners yields null rather than an empty list.
        assertNull(s.getSingleProperty("mapped").getInternalListeners());
        // The before- and after-mapping listeners are exposed as methods, checked here by name.
        assertEquals("started", root.getBeforeMapListener().getName());
        assertEquals("finished", root.getAfterMapListener().getName());
    }

    /** J2, J12: @ConfigurationUsed picks the configuration by id, even after a superclass was snapshotted; an unknown id throws. */
    @Test
    public void configurationUsed() {
        MergingContext c = new MergingContext();
        // "x" takes the root configuration as parent and must be added to the context before InX
        // can find it.
        Configuration x = new Configuration("x", c.getRootConfiguration());
        c.addConfiguration(x);
        // Without @ConfigurationUsed a bean gets the context's root configuration; Plain is
        // snapshotted before its subclass InX to show that this does not decide InX's
        // configuration.
        assertSame(c.getRootConfiguration(), ((BeanDataNode) c.createSnapshot(new Plain()).getRoot()).getConfiguration());
        assertSame(x, ((BeanDataNode) c.createSnapshot(new InX()).getRoot()).getConfiguration());
        fails(SnapshotCreationException.class, c, new InZ());
        // A fresh context has no "x", so the same class fails there.
        fails(SnapshotCreationException.class, new MergingContext(), new InX());
    }

    /** Listener annotations: wrong signatures, an unknown property and two start methods throw; an inherited listener is put once, and a class reload drops the cached listeners. */
    @Test
    public void listenerAnnotationRules() {
        MergingContext c = new MergingContext();
        fails(SnapshotCreationException.class, c, new BadArg());
        fails(SnapshotCreationException.class, c, new BadPath());
        fails(SnapshotCreationException.class, c, new BadStart());
        fails(SnapshotCreationException.class, c, new TwoStart());
        // LBase is snapshotted first so its listener metadata is cached before LSub uses it.
        c.createSnapshot(new LBase());
        assertEquals(1, c.createSnapshot(new LSub()).getSingleProperty("a").getInternalListeners().size());
        // cleanAfterReloadClasses empties the cached property listeners.
        c.getBeanClassMetadata(LBase.class).cleanAfterReloadClasses();
        assertTrue(c.getBeanClassMetadata(LBase.class).getPropertyListeners().isEmpty());
    }

    /** J3: metadata set in code wins over annotations, also when set after a first snapshot. */
    @Test
    public void customMetadataWinsOverAnnotations() {
        MergingContext c = new MergingContext();
        // Before any metadata is set in code, the annotated b is the identifier.
        assertEquals("b", ((BeanDataNode) c.createSnapshot(new Cm()).getRoot()).getIdentifier());
        BeanClassMetadata m = custom(c, Cm.class);
        // Each line reverses an annotation: a is kept, b is skipped, c becomes the identifier, and
        // d is mapped to "x.y" instead of "q".
        m.property("a").setSkipped(false);
        m.property("b").setSkipped(true);
        m.property("c").setIdentifier(true);
        m.property("c").convertedBy(Conv.class);
        m.property("d").mappedTo("x.y");
        Snapshot s = c.createSnapshot(new Cm());
        // Only b is skipped now, so a, c and d remain.
        assertEquals(new HashSet<String>(Arrays.asList("a", "c", "d")), names(s));
        assertEquals("c", ((BeanDataNode) s.getRoot()).getIdentifier());
        assertEquals(Conv.class, s.getSingleProperty("c").getConverter().getConverterClass());
        assertEquals(Arrays.asList("x.y"), s.getSingleProperty("d").getMapping().getPaths());
    }

    /** Matched rules: a class rule skips every Date property, and between rules the higher priority wins whatever the order. */
    @Test
    public void matchedRulesWithPriority() {
        MergingContext c = new MergingContext();
        BeanClassMetadata m = custom(c, Dt.class);
        // This class rule, at priority 1, skips both Date properties and leaves only "s".
        MatchedBeanPropertyMetadata dates = new MatchedBeanPropertyMetadata().ofClasses(Date.class).withPriority(1);
        dates.setSkipped(true);
        m.addMatchedProperty(dates);
        assertEquals(Collections.singleton("s"), names(c.createSnapshot(new Dt())));
        // The rule for d1 outranks the class rule (2 > 1) and keeps d1; the rule for d2 is
        // outranked (0 < 1), so d2 stays skipped.
        MatchedBeanPropertyMetadata high = new MatchedBeanPropertyMetadata().ofNames("d1").withPriority(2);
        high.setSkipped(false);
        MatchedBeanPropertyMetadata low = new MatchedBeanPropertyMetadata().ofNames("d2").withPriority(0);
        low.setSkipped(false);
        m.addMatchedProperty(high);
        m.addMatchedProperty(low);
        assertEquals(new HashSet<String>(Arrays.asList("s", "d1")), names(c.createSnapshot(new Dt())));
    }

    /** Identifier and mapping set in code on a superclass reach a subclass. */
    @Test
    public void superclassMetadataReachesSubclass() {
        MergingContext c = new MergingContext();
        BeanClassMetadata m = custom(c, SupM.class);
        // Set on SupM only; the snapshot of SubM is expected to show both settings.
        m.property("id").setIdentifier(true);
        m.property("v").mappedTo("a.b");
        Snapshot s = c.createSnapshot(new SubM());
        assertEquals("7", ((BeanDataNode) s.getRoot()).getIdentifier());
        assertEquals(Arrays.asList("a.b"), s.getSingleProperty("v").getMapping().getPaths());
    }

    /** Wrong metadata in code throws: a second identifier, an unknown property, an entry class on a non-collection. */
    @Test
    public void invalidMetadataThrows() {
        final BeanClassMetadata m = custom(new MergingContext(), SupM.class);
        m.property("id").setIdentifier(true);
        // A class may have only one identifier, so marking v as well throws once id is set.
        assertThrows(InvalidBeanClassMetadataException.class, new Executable() { public void execute() { m.property("v").setIdentifier(true); } });
        assertThrows(InvalidBeanClassMetadataException.class, new Executable() { public void execute() { m.property("nope"); } });
        // An entry class is refused on a String property, which is not a collection.
        assertThrows(InvalidBeanClassMetadataException.class, new Executable() { public void execute() { m.property("v").setCollectionEntryClass(Item.class); } });
    }

    /** A specified-flag resolver skips a property whose flag is false; a flag that is not boolean throws. */
    @Test
    public void specifiedFlagSkipsProperty() {
        MergingContext c = new MergingContext();
        // Maps each property to its "<name>Specified" flag, e.g. foo -> fooSpecified.
        ISpecifiedFlagPropertyNameResolver r = new ISpecifiedFlagPropertyNameResolver() {
            public String getSpecifiedFlagPropertyName(PropertyDescriptor pd) { return pd.getName() + "Specified"; }
        };
        MatchedBeanPropertyMetadata rule = new MatchedBeanPropertyMetadata().ofNames("foo", "bar");
        rule.setSpecifiedFlagPropertyNameResolver(r);
        custom(c, Sf.class).addMatchedProperty(rule);
        // foo is dropped because fooSpecified is false, while the flag properties stay as ordinary
        // properties.
        assertEquals(new HashSet<String>(Arrays.asList("bar", "fooSpecified", "barSpecified")), names(c.createSnapshot(new Sf())));
        // Set on the property itself here, so the int flag on Sf2 is read and rejected.
        custom(c, Sf2.class).property("foo").setSpecifiedFlagPropertyNameResolver(r);
        fails(SnapshotCreationException.class, c, new Sf2());
    }

    /** J4: properties by path, through indexes, keys and a collection; errors; the live value. */
    @Test
    public void propertiesByPath() {
        Person p = person();
        Snapshot s = new MergingContext().createSnapshot(p);
        // Path syntax: a dot enters a nested bean, [1] indexes a list, and ['b'] picks a map key.
        assertEquals("Oslo", s.getSingleProperty("address.city").getReferencedNode().getObject());
        assertEquals("b", s.getSingleProperty("items[1].name").getReferencedNode().getObject());
        assertEquals(2, s.getSingleProperty("scores['b']").getReferencedNode().getObject());
        // Without an index, "items.name" reaches through the collection into a proxy node that
        // gathers every entry's name in list order.
        Property names = s.getSingleProperty("items.name");
        ProxyCollectionDataNode proxy = (ProxyCollectionDataNode) names.getReferencedNode();
        assertEquals("a", proxy.getContent().get(0).getObject());
        assertEquals("b", proxy.getContent().get(1).getObject());
        assertEquals(String.class, proxy.getCollectionEntryClass());
        // Several keys in one bracket match several properties, so getSingleProperty refuses that
        // path.
        assertEquals(2, s.getProperties("scores['a','b']").size());
        final Snapshot f = s;
        assertThrows(MoreThenOnePropertyFoundException.class, new Executable() { public void execute() { f.getSingleProperty("scores['a','b']"); } });
        // Not found: an unknown property, an unknown nested one, index 5 of a two-item list, a
        // missing key, and a path into a String value.
        for (final String bad : new String[] {"nope", "address.nope", "items[5]", "scores['z']", "name.length"}) {
            assertThrows(PropertyNotFoundException.class, new Executable() { public void execute() { f.getSingleProperty(bad); } }, bad);
        }
        // getCurrentValue reads the live bean, while the referenced node keeps the value captured
        // when the snapshot was made.
        Property name = s.getSingleProperty("name");
        p.setName("Bob");
        assertEquals("Bob", name.getCurrentValue());
        assertEquals("Ann", name.getReferencedNode().getObject());
    }

    /** J5, J6: lazy nodes are shown until loaded; loading ends for a cycle and for a recursive class with a null link. */
    @Test
    public void toStringAndLazyLoading() {
        MergingContext c = new MergingContext();
        // a -> b -> a ring; loading must stop when it meets a again.
        Node a = new Node(); a.next = new Node(); a.next.next = a;
        Snapshot s = c.createSnapshot(a);
        assertTrue(s.toString().contains("<lazy node>"));
        String text = s.loadLazyProperties().toString();
        assertFalse(text.contains("<lazy node>"), text);
        assertTrue(text.contains("Recursion detected: object is same as parent 1"), text);
        // A lone Node's null next ends loading with a null-object node.
        String single = c.createSnapshot(new Node()).loadLazyProperties().toString();
        assertTrue(single.contains("Node next = Node [null object]"), single);
    }

    /** J12: the root configuration is found by null, added ones by id, with their parent chain. */
    @Test
    public void configurationsById() {
        MergingContext c = new MergingContext();
        // A null id finds the root configuration.
        Configuration root = c.findConfiguration(null);
        assertSame(c.getRootConfiguration(), root);
        Configuration x = new Configuration("x", root);
        Configuration y = new Configuration("y", x);
        c.addConfiguration(x);
        c.addConfiguration(y);
        assertSame(x, c.findConfiguration("x"));
        assertSame(y, c.findConfiguration("y"));
        // An unknown id yields null rather than throwing.
        assertNull(c.findConfiguration("z"));
        assertTrue(x.hasParent(root));
        // hasParent follows the whole chain: y's parent is x, whose parent is root, while root has
        // no parent x.
        assertTrue(y.hasParent(root));
        assertFalse(root.hasParent(x));
    }
}
