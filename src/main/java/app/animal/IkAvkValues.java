/*
 * Computes an animal's inbreeding coefficient and ancestor loss coefficient over five generations
 * from its father and mother links. load() caches the animal, then inbreeding() enumerates
 * ancestor paths through both parents, and countAncestors() walks the pedigree. Both fetch animals
 * through get(), which memoizes each lookup in the animals map, storing whatever findAnimal
 * returns for an id. The getters format the stored values as percentages and return an empty
 * string until load has run.
 */
package app.animal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import app.livestock.Animal;

/**
 * Inzuchtkoeffizient (IK, nach Wright über die Ahnenpfade) und Ahnenverlustkoeffizient (AVK: Anteil verschiedener
 * Ahnen an den besetzten Ahnenplätzen) eines Tiers über {@link #GENERATIONS} Generationen.
 */
public final class IkAvkValues {
    public static final int GENERATIONS = 5;

    private final HashMap<Integer, Animal> animals = new HashMap<>();
    /**
     * -1 marks "not computed"; the getters test for a value below 0.
     */
    private double ik = -1;
    private double avk = -1;

    public void load(Animal animal) {
        if (animal == null) return;
        animals.put(animal.id, animal);
        ik = inbreeding(animal.id, GENERATIONS);
        int[] counts = new int[2];                  // besetzte Ahnenplätze, verschiedene Ahnen
        HashSet<Integer> distinct = new HashSet<>();
        countAncestors(animal.id, GENERATIONS, counts, distinct);
        // AVK = 100 × distinct ancestors / occupied places; for example, 30 places filled by 28
        // different animals give 93.33. With no known ancestor it is 100.
        avk = counts[0] == 0 ? 100 : 100.0 * distinct.size() / counts[0];
    }

    /** IK in Prozent, leer wenn nicht geladen */
    public String getIk() {
        return ik < 0 ? "" : String.format(Locale.GERMANY, "%.2f %%", ik * 100);
    }

    /** AVK in Prozent, leer wenn nicht geladen */
    public String getAvk() {
        return avk < 0 ? "" : String.format(Locale.GERMANY, "%.2f %%", avk);
    }

    private Animal get(int id) {
        // An id of 0 or less means no parent and is never looked up.
        if (id <= 0) return null;
        if (!animals.containsKey(id)) animals.put(id, AnimalRecords.findAnimal(id));
        return animals.get(id);
    }

    private void countAncestors(int id, int gens, int[] counts, HashSet<Integer> distinct) {
        Animal a = get(id);
        if (a == null || gens <= 0) return;
        // Each parent slot that resolves to an animal counts as one place, so an ancestor reached
        // through two lines adds 2 to counts[0] but only 1 to distinct.
        for (int parent : new int[] { a.fatherId, a.motherId }) {
            if (get(parent) == null) continue;
            counts[0]++;
            distinct.add(parent);
            countAncestors(parent, gens - 1, counts, distinct);
        }
    }

    /** Wright: F = Summe über gemeinsame Ahnen A und disjunkte Pfadpaare (1/2)^(n1+n2+1) * (1 + F_A) */
    private double inbreeding(int id, int gens) {
        Animal a = get(id);
        // Needs both parents and at least two generations, otherwise 0; this also ends the
        // recursion for common ancestors near the generation limit.
        if (a == null || gens < 2 || get(a.fatherId) == null || get(a.motherId) == null) return 0;
        List<List<Integer>> fromFather = new ArrayList<>(), fromMother = new ArrayList<>();
        collectPaths(new ArrayList<>(List.of(a.fatherId)), gens, fromFather);
        collectPaths(new ArrayList<>(List.of(a.motherId)), gens, fromMother);
        double f = 0;
        for (List<Integer> p1 : fromFather) {
            int ancestor = p1.get(p1.size() - 1);
            for (List<Integer> p2 : fromMother) {
                // Pairs a father path with a mother path that ends at the same ancestor, and only
                // if they share no animal other than that ancestor.
                if (p2.get(p2.size() - 1) != ancestor || !disjoint(p1, p2)) continue;
                // The ancestor's own coefficient uses only the generations left after the longer
                // path: with gens 5 and paths of 2 and 3 animals, 2 remain.
                int rest = gens - Math.max(p1.size(), p2.size());
                // Paths include both the parent and the ancestor, so n1+n2+1 equals the summed
                // sizes minus 1; half-sibling parents give paths [S,A] and [D,A], so (1/2)^3 =
                // 0.125 × (1 + F_A).
                f += Math.pow(0.5, p1.size() + p2.size() - 1) * (1 + inbreeding(ancestor, rest));
            }
        }
        return f;
    }

    /** alle Ahnenpfade ab dem letzten Tier von path, höchstens gens Generationen vom Probanden aus */
    private void collectPaths(List<Integer> path, int gens, List<List<Integer>> out) {
        // Every prefix is added too, so each ancestor reachable within the limit ends at least one
        // path.
        out.add(path);
        // A path starts at a parent, so its size equals the generation of its last animal; paths
        // stop at gens animals.
        if (path.size() >= gens) return;
        Animal last = get(path.get(path.size() - 1));
        for (int parent : new int[] { last.fatherId, last.motherId }) {
            // Skips unknown parents and any animal already on the path, so a pedigree with a loop
            // cannot recurse forever.
            if (get(parent) == null || path.contains(parent)) continue;
            List<Integer> longer = new ArrayList<>(path);
            longer.add(parent);
            collectPaths(longer, gens, out);
        }
    }

    private static boolean disjoint(List<Integer> p1, List<Integer> p2) {
        // Only the elements before each path's last one are compared, so the shared ancestor
        // itself is allowed.
        for (int i = 0; i < p1.size() - 1; i++)
            if (p2.subList(0, p2.size() - 1).contains(p1.get(i))) return false;
        return true;
    }
}
