package com.syrerio.das.guid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class GuidTest
{
  @Test
  public void generatedGuidsDifferAndSurviveTheirStringForm()
  {
    Guid first = GuidFactory.generateGuid("com.example.Thing");
    Guid second = GuidFactory.generateGuid("com.example.Thing");
    assertFalse(first.equals(second));

    Guid copy = new Guid(first.toString());
    assertEquals(first, copy);
    assertEquals("com.example.Thing", copy.getClassName());
  }
}
