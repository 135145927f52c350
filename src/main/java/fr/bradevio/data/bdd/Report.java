package fr.bradevio.data.bdd;

/**
 * Rapport choisi par l'utilisateur
 */
public class Report
{
}
