/*
 * Builds two Person graphs, each with a name, an optional Address and a list of Phone beans, and
 * snapshots both through one MergingContext. It prints the diff of the destination snapshot from
 * the source one, then applies that diff. Last, it prints a new snapshot of the destination taken
 * after the apply, with its lazy properties loaded.
 */
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.sf.norlarex.jom.MergingContext;
import net.sf.norlarex.jom.annotations.Identifier;
import net.sf.norlarex.jom.diff.Diff;
import net.sf.norlarex.jom.snapshot.Snapshot;

/**
 * Makes a context, snapshots two beans, prints the diff, applies it and prints the destination.
 */
public class Example {

    public static class Person {
        private String name;
        private Address address;
        /**
         * Set here so that main can add phones through getPhones without setting a list first.
         */
        private List<Phone> phones = new ArrayList<Phone>();

        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public Address getAddress() { return address; }
        public void setAddress(Address address) { this.address = address; }
        public List<Phone> getPhones() { return phones; }
        public void setPhones(List<Phone> phones) { this.phones = phones; }
    }

    public static class Address {
        private String city;

        public Address() { }
        public Address(String city) { this.city = city; }
        public String getCity() { return city; }
        public void setCity(String city) { this.city = city; }
    }

    public static class Phone {
        private String number;
        private String kind;

        public Phone() { }
        public Phone(String number, String kind) { this.number = number; this.kind = kind; }
        /**
         * Phones are identified by number, so 111 can be matched across the two lists even though
         * its kind differs.
         */
        @Identifier
        public String getNumber() { return number; }
        public void setNumber(String number) { this.number = number; }
        public String getKind() { return kind; }
        public void setKind(String kind) { this.kind = kind; }
    }

    public static void main(String[] args) {
        Person dest = new Person();
        dest.setName("Ann");
        dest.getPhones().addAll(Arrays.asList(new Phone("111", "home"), new Phone("222", "work")));

        Person src = new Person();
        src.setName("Ann Smith");
        src.setAddress(new Address("Oslo"));
        // Against dest, src changes the name, sets an address where dest has none, gives 111
        // another kind, and has 333 where dest has 222.
        src.getPhones().addAll(Arrays.asList(new Phone("111", "mobile"), new Phone("333", "work")));

        MergingContext context = new MergingContext();
        Snapshot destSnapshot = context.createSnapshot(dest);
        Diff diff = destSnapshot.findDiffFrom(context.createSnapshot(src));
        System.out.println(diff);

        diff.apply();
        // A new snapshot is taken because destSnapshot was made before apply.
        System.out.println(context.createSnapshot(dest).loadLazyProperties());
    }
}
