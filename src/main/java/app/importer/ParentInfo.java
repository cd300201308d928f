/*
 * Pairs an imported animal's id with its parents' numbers and names.
 */
package app.importer;

final class ParentInfo
{
	int animalId;
	String motherNumber;
	String fatherNumber;
	String motherName;
	String fatherName;
	
	ParentInfo()
	{
	}
}
