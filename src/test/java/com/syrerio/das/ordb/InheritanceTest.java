/*
 * Checks that objects of a three-level class chain are stored, retrieved, updated and deleted as
 * their own class, and that a query on a base class returns subclass objects only when asked to.
 * Each class registers a schema that adds only its own field, on its own table. The tests use the
 * database, transaction and open helper they inherit from H2.
 */
package com.syrerio.das.ordb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Three levels of persistent classes: Animal, Dog extends Animal, Puppy extends Dog.
 */
public class InheritanceTest extends H2
{
  public static class Animal implements IRdbPersistable
  {
    public RdbObjectID rdbObjectID_;
    public String name_;

    public void registerSchema(RdbDatabase db) throws RdbErrorException
    {
      RdbSchema schema = new RdbSchema(db, Animal.class.getName(), "ANIMAL");
      schema.addString("name_", "NAME", 20);
      schema.buildMapping();
    }

    public String toString()
    {
      return name_;
    }
  }

  public static class Dog extends Animal implements IRdbPersistable
  {
    public String breed_;

    /**
     * Adds only breed_, yet the test expects a retrieved Puppy to carry the inherited name_ as
     * well.
     */
    public void registerSchema(RdbDatabase db) throws RdbErrorException
    {
      RdbSchema schema = new RdbSchema(db, Dog.class.getName(), "DOG");
      schema.addString("breed_", "BREED", 20);
      schema.buildMapping();
    }
  }

  public static class Puppy extends Dog implements IRdbPersistable
  {
    public int weeks_;

    public void registerSchema(RdbDatabase db) throws RdbErrorException
    {
      RdbSchema schema = new RdbSchema(db, Puppy.class.getName(), "PUPPY");
      schema.addInteger("weeks_", "WEEKS");
      schema.buildMapping();
    }
  }

  static final String A = Animal.class.getName();

  @BeforeClass
  public static void setUp() throws Exception
  {
    db = open("inheritancetest", 1, 2, "sa", "pw", Animal.class, Dog.class, Puppy.class);
  }

  /**
   * Generic, so a Puppy comes back typed as Puppy and its own fields can be set next.
   */
  static <T extends Animal> T animal(T animal, String name)
  {
    animal.name_ = name;
    return animal;
  }

  static String names(RdbQuery query) throws Exception
  {
    Vector found = query.execute();
    // Sorting by name makes the result text independent of the order in which rows come back.
    Collections.sort(found, (a, b) -> a.toString().compareTo(b.toString()));
    return found.toString();
  }

  @Test
  public void subclassObjectsAndQueries() throws Exception
  {
    db.insert(animal(new Animal(), "Cat"));
    db.insert(animal(new Dog(), "Rex"));
    Puppy puppy = animal(new Puppy(), "Bit");
    puppy.breed_ = "pug";
    puppy.weeks_ = 8;
    db.insert(puppy);

    // The cast holds only if retrieve rebuilds the object as its stored subclass, and all three
    // fields, from the Animal, Dog and Puppy schemas, must come back.
    Puppy got = (Puppy) db.retrieve(puppy.rdbObjectID_);
    assertEquals("Bit pug 8", got.name_ + " " + got.breed_ + " " + got.weeks_);
    puppy.name_ = "Bo";
    puppy.weeks_ = 9;
    db.update(puppy);
    got = (Puppy) db.retrieve(puppy.rdbObjectID_);
    assertEquals("Bo pug 9", got.name_ + " " + got.breed_ + " " + got.weeks_);

    // Without the flag, a query on Animal yields only plain Animal objects: Cat, not Rex or Bo.
    assertEquals("[Cat]", names(new RdbQuery(db, A)));
    // With the flag true, the same query also takes in the Dog and Puppy objects.
    assertEquals("[Bo, Cat, Rex]", names(new RdbQuery(db, A, "", true)));
    // Rex's breed_ is never set, so on the Dog query with subclasses only the Puppy has breed pug.
    assertEquals("[Bo]", names(new RdbQuery(db, Dog.class.getName(), "breed_ = 'pug'", true)));

    db.delete(puppy);
    assertNull(db.retrieve(puppy.rdbObjectID_));
    trans.commit();
  }

  @Test
  public void flagOfThreeArgumentQuery() throws Exception
  {
    // The three-argument form's boolean is the subclass flag: true finds the Dog Max under Animal,
    // and false leaves it out.
    db.insert(animal(new Dog(), "Max"));
    assertTrue(names(new RdbQuery(db, A, true)).contains("Max"));
    assertFalse(names(new RdbQuery(db, A, false)).contains("Max"));
  }
}
